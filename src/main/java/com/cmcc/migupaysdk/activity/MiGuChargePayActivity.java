/*
 * Lets the user pick one of three payment channels for a Migu coin top-up and then starts the
 * payment. The amount, order id, pass id and entrance type come from intent extras in onCreate,
 * and alipay is preselected. A single PayMethodClickListener serves the three channel rows, the
 * back icon and the pay button. A row tap updates selectedPayMethod and the icon selection; the
 * pay tap builds the matching payment object and calls pay(). Leaving, from either the icon or the
 * system back key, only happens after the exit dialog returns 1.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.callback.ConfirmDialogListener;
import com.cmcc.migupaysdk.chargemigu.AlipayPayment;
import com.cmcc.migupaysdk.chargemigu.CmPayPayment;
import com.cmcc.migupaysdk.chargemigu.WechatPayment;
import com.cmcc.migupaysdk.widget.ConfirmDialog3;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MiGuChargePayActivity extends BaseActivity {
    protected static final String className = PayTypeActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private TextView paySumView;
    private RelativeLayout alipayLayout;
    private RelativeLayout cmPayLayout;
    private RelativeLayout wechatPayLayout;
    private Button payButton;
    private ImageView alipayIcon;
    private ImageView cmPayIcon;
    private ImageView wechatPayIcon;
    /**
     * After onCreate this is one of "alipay", "cmpay" or "wechatpay"; the pay branch compares it
     * with these exact strings.
     */
    private String selectedPayMethod = "";
    private Context context = this;
    private double chargeAmount;
    private String orderId;
    private String passId;
    private int entranceType;
    private TextView accountNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_pay"));

        // Double.parseDouble throws if the "chargeAmount" extra is missing or not a number, so
        // callers must supply it as a numeric string.
        chargeAmount = Double.parseDouble(getIntent().getStringExtra("chargeAmount"));
        orderId = getIntent().getStringExtra("orderId");
        passId = getIntent().getStringExtra("passId");
        // A missing "entrance_type" defaults to 0; the value is handed unchanged to whichever
        // payment object is built.
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        accountNameView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_name"));
        accountNameView.setText(AccountPrefs.getAccountName(context));
        this.titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        this.titleView.setText("咪咕币充值");
        this.paySumView = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_sum"));
        this.paySumView.setText(AmountFormatter.formatMoney(chargeAmount));
        this.alipayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_alipay"));
        this.cmPayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_cmccpay"));
        this.wechatPayLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_wechatpay"));
        this.backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        this.alipayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_alipay"));
        this.cmPayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_cmpay"));
        this.wechatPayIcon = (ImageView) findViewById(ResourceUtil.getId(context, "bt_wechatpay"));
        this.payButton = (Button) findViewById(ResourceUtil.getId(context, "bt_goToPay"));

        // The icon and the field are set together so that the UI and selectedPayMethod agree
        // before the first tap.
        this.alipayIcon.setSelected(true);
        selectedPayMethod = "alipay";

        PayMethodClickListener listener = new PayMethodClickListener();
        this.alipayLayout.setOnClickListener(listener);
        this.cmPayLayout.setOnClickListener(listener);
        this.wechatPayLayout.setOnClickListener(listener);
        this.backButton.setOnClickListener(listener);
        this.payButton.setOnClickListener(listener);

    }

    /**
     * Shared by all five clickable views; it tells them apart by comparing each view id with the
     * ResourceUtil id.
     */
    final class PayMethodClickListener implements OnClickListener {

        public void onClick(View view) {
            List<Object> list = new ArrayList<>();
            list.add(view);
            MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePayActivity$a", "onClick", "onClick(Landroid/view/View;)V");

            if (view.getId() == ResourceUtil.getId(MiGuChargePayActivity.this.context,
                    "ll_alipay")) {
                selectedPayMethod = "alipay";
                // All three icons are cleared before the chosen one is set, so exactly one icon
                // shows as selected after any row tap.
                MiGuChargePayActivity.this.alipayIcon.setSelected(false);
                MiGuChargePayActivity.this.cmPayIcon.setSelected(false);
                MiGuChargePayActivity.this.wechatPayIcon.setSelected(false);
                MiGuChargePayActivity.this.alipayIcon.setSelected(true);
            } else if (view.getId() == ResourceUtil.getId(MiGuChargePayActivity.this.context,
                    "ll_cmccpay")) {
                selectedPayMethod = "cmpay";
                MiGuChargePayActivity.this.alipayIcon.setSelected(false);
                MiGuChargePayActivity.this.cmPayIcon.setSelected(false);
                MiGuChargePayActivity.this.wechatPayIcon.setSelected(false);
                MiGuChargePayActivity.this.cmPayIcon.setSelected(true);
            } else if (view.getId() == ResourceUtil.getId(MiGuChargePayActivity.this.context,
                    "ll_wechatpay")) {
                selectedPayMethod = "wechatpay";
                MiGuChargePayActivity.this.alipayIcon.setSelected(false);
                MiGuChargePayActivity.this.cmPayIcon.setSelected(false);
                MiGuChargePayActivity.this.wechatPayIcon.setSelected(false);
                MiGuChargePayActivity.this.wechatPayIcon.setSelected(true);
            } else if (view.getId() == ResourceUtil.getId(MiGuChargePayActivity.this.context,
                    "iv_title_back")) {
                showExitConfirmDialog();
            } else if (view.getId() == ResourceUtil.getId(MiGuChargePayActivity.this.context,
                    "bt_goToPay")) {
                // Returns without starting a payment when no method is selected.
                if (selectedPayMethod.isEmpty()) {
                    return;
                }

                if ("alipay".equals(selectedPayMethod)) {
                    // chargeAmount + "" uses Double.toString, so an amount of 10 is passed as
                    // "10.0" and 0.5 as "0.5".
                    AlipayPayment payment = new AlipayPayment(MiGuChargePayActivity.this,
                            MiGuChargePayActivity.this.passId, "alipay", orderId,
                            chargeAmount + "", MiGuChargePayActivity.this.entranceType);
                    payment.pay();
                } else if ("cmpay".equals(selectedPayMethod)) {
                    CmPayPayment payment = new CmPayPayment(MiGuChargePayActivity.this,
                            MiGuChargePayActivity.this.passId, "cmpay", orderId,
                            chargeAmount + "", MiGuChargePayActivity.this.entranceType);
                    payment.pay();
                } else if ("wechatpay".equals(selectedPayMethod)) {
                    WechatPayment payment = new WechatPayment(MiGuChargePayActivity.this,
                            MiGuChargePayActivity.this.passId, "wechatpay", orderId,
                            chargeAmount + "", MiGuChargePayActivity.this.entranceType);
                    payment.pay();
                }
            }

        }
    }

    /**
     * The system back key goes through the same confirmation as the title back icon instead of
     * finishing at once.
     */
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    private void showExitConfirmDialog() {

        ConfirmDialog3 confirmDialog = new ConfirmDialog3(this,
                new ConfirmDialogListener() {
                    @Override
                    public void onResult(int result) {
                        // Only a result of 1 closes the activity; any other value leaves the user
                        // on the payment screen.
                        if (result == 1) {
                            MiGuChargePayActivity.this.finish();
                        }
                    }
                });
        confirmDialog.show();
        // The dialog texts are applied through its setters after show() has been called.
        confirmDialog.setConfirmText(ResourceUtil.getStringId(context, "migusdk_dialog_confirm"));
        confirmDialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_dialog_cancel"));
        confirmDialog.setUpperText(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_up"));
        confirmDialog.setLowerText(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_down"));
    }
}
