/*
 * Drives the first step of a password reset by SMS. The phone number arrives as the "phoneNo"
 * intent extra. A tap on send posts a signed XML request to the send-SMS endpoint, and a tap on
 * confirm posts requestXml to the validation endpoint. Both requests go through HttpRequester with
 * one shared handler and a mode constant: 0 for sending, 1 for validating. The code field and the
 * confirm button start disabled, typing a code enables confirm, and a request that throws
 * ApiException shows the hint text.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.bean.SmsRequestBean;
import com.cmcc.migupaysdk.exception.ApiException;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.HttpRequester;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingHelper;
import com.cmcc.util.ProgressDialog2;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignStringBuilder;
import com.cmcc.util.SignUtil;
import com.cmcc.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its own back, send and confirm controls, and onClick
 * tells them apart by comparing view ids from ResourceUtil.
 */
public class ForgetPasswordStepOneActivity extends BaseActivity implements OnClickListener {

    final Context context = this;
    private TextView phoneNumView;
    Button sendMessageButton;
    EditText messageEdit;
    /**
     * Holds the nonce of the latest send request; each tap on send replaces it with a new value.
     */
    String nonce;

    String phoneNo = null;

    private String sendSmsUrl;

    /**
     * Mode values passed to HttpRequester along with the shared handler: 0 goes with the send-SMS
     * call and 1 with the validation call.
     */
    private final int sendMode = 0;
    private final int verifyMode = 1;
    LoadingHelper loadingHelper;
    Button confirmButton;
    private String validateSmsUrl;
    TextView messageHint;
    private TextView titleView;
    LinearLayout rootLayout;
    View underline;
    private ImageView backButton;
    ProgressDialog2 progressDialog;
    String requestXml;
    private Handler handler;
    String pendingInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_forget_password_step_one"));
        progressDialog = new ProgressDialog2(context);

        // Both endpoint URLs are built once from the stored base URL, so a base URL changed later
        // is not seen by this instance.
        sendSmsUrl = AccountPrefs.getBaseUrl(context)
                + "/user/sendNewSMS.do";
        validateSmsUrl = AccountPrefs.getBaseUrl(context)
                + "/user/validateNewSMS.do";

        this.phoneNo = getIntent().getStringExtra("phoneNo");

        // One handler instance is shared by both requests and is passed to HttpRequester on every
        // call.
        this.handler = new ForgetPasswordStepOneActivity$4(this);

        this.titleView = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_title_name"));
        this.titleView.setText(ResourceUtil.getStringId(context, "forget_passwordstepone_title"));
        this.backButton = (ImageView) this.findViewById(ResourceUtil.getId(context, "iv_title_back"));
        this.phoneNumView = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_phone_num"));
        this.phoneNumView.setText(this.phoneNo);
        this.sendMessageButton = (Button) this.findViewById(ResourceUtil.getId(context, "send_message"));
        this.confirmButton = (Button) this.findViewById(ResourceUtil.getId(context, "btnConfirm"));
        // Confirm stays disabled until the text watcher below sees at least one character in the
        // code field.
        this.confirmButton.setEnabled(false);
        this.messageEdit = (EditText) this.findViewById(ResourceUtil.getId(context, "et_message"));
        this.messageEdit.setEnabled(false);
        this.messageHint = (TextView) this.findViewById(ResourceUtil.getId(context, "messageHint"));
        this.backButton.setOnClickListener(this);
        this.sendMessageButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.rootLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "layout"));
        this.rootLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                list.add(event);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/ForgetPasswordStepOneActivity$1", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                // Tapping outside an empty input takes the focus away and hides the keyboard
                if (messageEdit.getText().length() == 0) {
                    // The layout must be focusable in touch mode, or requestFocus would not take
                    // the focus away from the field while the device is in touch mode.
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                }

                // Returning false leaves the event unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });
        this.underline = this.findViewById(ResourceUtil.getId(context, "underline"));
        // The underline follows the field's focus: it uses the blue color resource while the field
        // is focused and the gray one otherwise.
        this.messageEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean f) {
                if (f) {
                    underline.setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(context, "text_color_blue")));
                } else {
                    underline.setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(context, "gray_background")));
                }

            }
        });
        this.messageEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // 4 is View.INVISIBLE. Any edit hides the error hint but keeps its space in the
                // layout.
                ForgetPasswordStepOneActivity.this.messageHint.setVisibility(4);
                // Confirm is enabled whenever the field holds at least one character, and clearing
                // the field disables it again.
                if (s.length() > 0) {
                    ForgetPasswordStepOneActivity.this.confirmButton.setEnabled(true);
                } else {
                    ForgetPasswordStepOneActivity.this.confirmButton.setEnabled(false);
                }

            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
            }

            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

            }

        });

    }

    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/ForgetPasswordStepOneActivity", "onClick", "onClick(Landroid/view/View;)V");
        if (view.getId() == ResourceUtil.getId(context, "iv_title_back")) {
            this.finish();
        } else if (view.getId() == ResourceUtil.getId(context, "send_message")) {
            SmsRequestBean smsRequest = new SmsRequestBean();
            // Each tap builds its request with a freshly generated 20-character nonce.
            this.nonce = RandomUtil.randomString(20);
            smsRequest.setNonce(this.nonce);
            smsRequest.setPhoneNo(this.phoneNo);
            smsRequest.setDigestAlg("MD5");
            // Sign the request fields with the SDK key before sending
            String signSource = SignStringBuilder.build(smsRequest);

            String sign = SignUtil.sign(signSource, KeyProvider.getSignKey());
            // The sign is set only after the source string was built, so the signature is not part
            // of its own input.
            smsRequest.setSign(sign);
            try {
                // The body is "xml=" followed by the serialized bean. A failure is logged and
                // shown to the user.
                HttpRequester.request(
                        "xml=" + XmlUtil.toXml(smsRequest), this.sendSmsUrl,
                        this.sendMode, this.handler);
            } catch (ApiException e) {
                Log.e("ForgetPasswordStepOneActivity", e.getLocalizedMessage(), e);
                this.messageHint.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == ResourceUtil.getId(context, "btnConfirm")) {
            try {
                // Sends the current requestXml as the body to the validation URL, tagged with
                // verifyMode.
                HttpRequester.request(
                        this.requestXml, this.validateSmsUrl, this.verifyMode,
                        this.handler);

                // The progress dialog is shown once the request is made, and nothing in this
                // method dismisses it.
                this.progressDialog.showMessage(ResourceUtil.getStringId(context, "app_progress_msg"));
            } catch (ApiException e) {
                Log.e("ForgetPasswordStepOneActivity", e.getLocalizedMessage(), e);
                this.messageHint.setVisibility(View.VISIBLE);
            }
        }

    }
}
