/*
 * Shows and changes the password-free payment setting. onCreate sends a signed, encrypted limit
 * query to the server and sets handler to receive replies. Replies are parsed as XML into
 * PayLimitBean and acted on only when their sign matches one recomputed locally. arg1 0 is treated
 * as a query reply and arg1 1 as an update reply. Touching the switch opens PasswordCheckDialog,
 * and once the password is verified a PayLimitRequest of type "1" or "2" is sent, chosen by
 * modifyMode. modifyMode is the state shared by the handler and the touch listener. limitAmount is
 * shared by onNewIntent, the limit row and those requests.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.bean.PayLimitBean;
import com.cmcc.migupaysdk.bean.QueryRequest;
import com.cmcc.migupaysdk.exception.ApiException;
import com.cmcc.migupaysdk.widget.PasswordCheckDialog;
import com.cmcc.migupaysdk.widget.SlideSwitch;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.CipherUtil;
import com.cmcc.util.HttpRequester;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.PayLimitRequest;
import com.cmcc.util.ProgressDialog2;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignStringBuilder;
import com.cmcc.util.SignUtil;
import com.cmcc.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

public class SetNoPasswordPayActivity extends BaseActivity implements
		View.OnClickListener {

	Context context;

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout successLayout;
	private Button confirmButton;
	private TextView amountView;
	View dividerView;
	TextView hintView;
	RelativeLayout limitLayout;
	/**
	 * False until a verified "open" query reply arrives. It selects update type "2" over "1" and
	 * chooses which layout a reply produces; a successful update reply while set turns it back to
	 * false.
	 */
	Boolean modifyMode = false;
	/**
	 * While false, switch touches open the password check.
	 */
	Boolean touchBlocked = false;

	public SlideSwitch slideSwitch;
	PasswordCheckDialog passwordDialog;
	private final String payTypeAction = "getUserPayType";
	private final int queryType = 1;
	private Handler handler;
	/**
	 * Defaults to 500, changes through onNewIntent, and is sent both in limit requests and to the
	 * limit chooser.
	 */
	int limitAmount = 500;
	String nonce;
	ProgressDialog2 progressDialog;
	String passId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = SetNoPasswordPayActivity.this;
        setContentView(ResourceUtil.getLayoutId(context, "activity_set_password_success"));
        successLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_set_password_success"));
        confirmButton = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        limitLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_no_password_pay_limit"));
        amountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_no_password_pay_amount"));
        slideSwitch = (SlideSwitch) findViewById(ResourceUtil.getId(context, "switchbutton"));
        dividerView = findViewById(ResourceUtil.getId(context, "v_divider_line"));
        hintView = (TextView) findViewById(ResourceUtil.getId(context, "tv_no_password_pay_hint"));
        
        
        progressDialog = new ProgressDialog2(context);
        progressDialog.setMessage(ResourceUtil.getStringId(context, "app_progress_msg"));
        
        passId = getIntent().getStringExtra("passId");
        
        // Created on the main thread in onCreate, so replies are handled on the UI thread and can
        // touch views directly.
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
	            case HttpRequester.REQUEST_OK:
	            	// The switch appears on any successful HTTP reply, before the body is parsed;
	            	// IO_ERROR and MALFORMED_URL leave it invisible.
	            	slideSwitch.setVisibility(View.VISIBLE);
	            	if(msg.arg1==0){
	            		String result = (String) msg.obj;
	            		Log.i("getlimit result", result);
	            		if(result!=null){
	            			PayLimitBean payLimitBean = (PayLimitBean) XmlUtil.fromXml(result, PayLimitBean.class);
	            			// The reply is trusted only if re-signing its fields with the sign key
	            			// reproduces its sign. A mismatch is ignored silently, and a null sign
	            			// throws inside the try and is only logged.
	            			switch (payLimitBean.result) {
							case PayLimitBean.LIMIT_OPEN:
								String sign = payLimitBean.sign;
								try
								{
									byte[] signKey = KeyProvider.getSignKey();
									String signBase = SignUtil.sign(SignStringBuilder.build(payLimitBean), signKey);
									if (sign.equals(signBase))
									{
										// The first verified "open" reply makes the limit row
										// clickable and visible, shows the divider and hint,
										// displays limitAmount and enters modifyMode. Later ones
										// only reset the text to the 500 string.
										if (modifyMode)
										{
											amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_limit_500"));
										} else
										{
											limitLayout.setClickable(true);
											slideSwitch.setStatus(false);
											limitLayout.setVisibility(View.VISIBLE);
											dividerView.setVisibility(View.VISIBLE);
											hintView.setVisibility(View.VISIBLE);
											showLimitAmount(limitAmount);
											modifyMode = true;
										}
									}
								} catch (Exception e)
								{
									Log.e("search sign", e.getLocalizedMessage(), e);
								}
								break;
							case PayLimitBean.LIMIT_NOT_OPEN:
								// When the limit is not open and modifyMode is false, the row,
								// divider and hint are hidden and the hint text is swapped.
								if(modifyMode){
									amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_limit_500"));
								}else{
									limitLayout.setVisibility(View.GONE);
									dividerView.setVisibility(View.GONE);
									hintView.setVisibility(View.GONE);
									hintView.setText(ResourceUtil.getStringId(context, "payauth_no_password_pay_invalid"));
								}
								break;

							default:
								break;
							}
	            		}
	            	}else if(msg.arg1==1){
	            		String result = (String) msg.obj;
	            		Log.i("setlimit result", result);
	            		if(result!=null){
	            			PayLimitBean payLimitBean = (PayLimitBean) XmlUtil.fromXml(result, PayLimitBean.class);
	            			switch (payLimitBean.result) {
							// Only a result of 0 with a matching sign counts as an update success.
							// In modifyMode it shows the success panel and back button, retitles
							// the screen and leaves modifyMode. Otherwise it shows the row and
							// success panel without the button.
							case 0:
								String sign = payLimitBean.sign;
								try {
									byte[] signKey = KeyProvider.getSignKey();
									String signBase = SignUtil.sign(SignStringBuilder.build(payLimitBean), signKey);
									if(sign.equals(signBase)){
										if(modifyMode) {
											amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_limit_500"));
											successLayout.setVisibility(View.VISIBLE);
											confirmButton.setVisibility(View.VISIBLE);
											confirmButton.setText(ResourceUtil.getStringId(context, "setnopasswordpay_back"));
											titleView.setText(ResourceUtil.getStringId(context, "modify_limit_title"));
											modifyMode = false;
										}else{
											limitLayout.setVisibility(View.VISIBLE);
											amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_limit_500"));
											dividerView.setVisibility(View.VISIBLE);
											hintView.setVisibility(View.VISIBLE);
											successLayout.setVisibility(View.VISIBLE);
											confirmButton.setVisibility(View.GONE);
											// The delay leaves the success panel visible for 800
											// ms before the screen closes.
											new android.os.Handler().postDelayed(new Runnable() {
												
												@Override
												public void run() {
													finish();
												}
											}, 800);
										}
									}
								} catch (Exception e) {
									Log.e("search sign", e.getLocalizedMessage(), e);
								}
								break;
							default:
								break;
							}
	            		}
	            	}
	            	break;
	            case HttpRequester.IO_ERROR:
	            	break;
	            case HttpRequester.MALFORMED_URL:
	            	break;
	            }
			}
        	
        };
        // Hidden until an update reply succeeds.
        successLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        //判断是否开通无密支付
        try
		{
        	//判断是否开通无密支付
			// 构建限额查询对象
			QueryRequest queryRequest = new QueryRequest();
			queryRequest.setDigestAlg("MD5");// 摘要算法
			// A fresh 20-character nonce is made on each creation and kept in the field.
			nonce = RandomUtil.randomString(20);
			queryRequest.setNonce(nonce);
			
			// The passId from the intent is encrypted with the encrypt key and sent as the ID
			// value.
			byte[] input = passId.getBytes();
			byte[] cipherKey = KeyProvider.getEncryptKey();
			byte[] encryptResult = CipherUtil.encrypt(input, cipherKey);
			queryRequest.setIDValue(encryptResult);
			// The signature is computed after all other fields are set so that the signed string
			// covers them.
			queryRequest.setSign(SignUtil.sign(SignStringBuilder.build(queryRequest),
					KeyProvider.getSignKey()));

			String url = AccountPrefs.getBaseUrl(context) + "/query/queryFreeLimit.do";
			new StringBuilder("send to ").append(url);
			XmlUtil.toXml(queryRequest);

			// Sent as a form body with the XML under the "xml" key.
			String requestStr = "xml=" + XmlUtil.toXml(queryRequest);
			HttpRequester.request(context, 1, requestStr, url, 1,
					handler);
		} catch (ApiException e)
		{
			Log.e("SetNoPasswordPayActivity", e.getLocalizedMessage(), e);
		} catch (Exception e)
		{
			Log.e("SetNoPasswordPayActivity", e.getLocalizedMessage(), e);
		}
        
        
		titleView.setText(ResourceUtil.getStringId(context, "setnopasswordpay_title"));
		backButton.setOnClickListener(this);
		// Messages sent to handler are processed on this thread only after onCreate returns, so
		// the switch stays invisible here until a reply shows it.
		slideSwitch.setVisibility(View.INVISIBLE);
		slideSwitch.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event){
                List<Object> list = new ArrayList<>();
                list.add(v);
                list.add(event);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/SetNoPasswordPayActivity$1", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                // Any event other than ACTION_UP while touchBlocked is false opens a fresh dialog
                // and returns false, letting the switch process the event too. ACTION_UP, or any
                // event while blocked, is consumed by returning true.
                if (event.getAction() != MotionEvent.ACTION_UP && !touchBlocked){
                    passwordDialog = new PasswordCheckDialog(context, passId, new PasswordCheckDialog.PasswordCheckCallback(){
                        @Override
                        public final void onResult(boolean verified) {
                            if (verified)
                            {
                            	// Type "1" is sent while the limit is not open and "2" once
                            	// modifyMode is set, both with the current limitAmount; nothing
                            	// happens if verification fails.
                            	if(!modifyMode){
                            		PayLimitRequest limitRequest = new PayLimitRequest(context, passId, limitAmount, "1", new PayLimitRequest.UpdateLimitCallback(){

            							@Override
            							public void onResult(boolean result) {
            							}
            							
            						});
                            		limitRequest.send();
                            	}else{
                            		PayLimitRequest limitRequest = new PayLimitRequest(context, passId, limitAmount, "2", new PayLimitRequest.UpdateLimitCallback(){

            							@Override
            							public void onResult(boolean result) {
            							}
            							
            						});
                            		limitRequest.send();
                            	}
                            }
                        }
                    });
                    passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    passwordDialog.show();
                    return false;
                }else{
                    return true;
                }
            }
        });
		limitLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/SetNoPasswordPayActivity$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// Opens the limit chooser with the current limitAmount and passId.
				Intent intent = new Intent(context, NoPasswordPayLimitActivity.class);
				intent.putExtra("passId", getIntent().getStringExtra("passId"));
				intent.putExtra("limitamount", limitAmount);
				intent.putExtra("passId", passId);
				startActivity(intent);
			}

		});
		
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	// A missing extra falls back to 500, which is then shown through showLimitAmount.
    	limitAmount = intent.getIntExtra("limitamount", 500);
    	new StringBuilder("limitamount = ").append(limitAmount);
    	showLimitAmount(limitAmount);
    }
    
    /**
     * Only 500, 1000, 5000, 10000 and -1 (unlimited) map to strings; any other value, such as
     * 2000, leaves the text unchanged.
     */
    public final void showLimitAmount(int limit){
    	switch (limit) {
		case 500:
			amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_amount_500"));
			break;
		case 1000:
			amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_amount_1000"));
			break;
		case 5000:
			amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_amount_5000"));
			break;
		case 10000:
			amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_amount_10000"));
			break;
		case -1:
			amountView.setText(ResourceUtil.getStringId(context, "no_password_pay_amount_unlimited"));
			break;
		default:
			break;
			
		}
    }

    @Override
    public void onClick(View v)
    {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/SetNoPasswordPayActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        // Only the back arrow is handled here; the switch and limit row have their own listeners.
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back"))
        {
            finish();
        } 
    }
}
