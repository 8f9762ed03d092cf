/*
 * Shows the result screen after a successful Migu coin top-up. It displays the account name, the
 * paid amount and the coin count derived from it, balance views tied to a balance load for passId,
 * and two exits. Confirm returns to MyMiGuActivity when entrance_type is 0. Otherwise it returns
 * to PayTypeActivity with entrance type 5 and the remaining coin amount. The continue text opens
 * ChargeMiguMoneyActivity. The back icon is hidden and the back key does nothing.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceLoader;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MiGuChargePaySuccessActivity extends BaseActivity implements
        OnClickListener {
    Context context;
    private TextView chargeAccountView;
    private String passId;
    TextView availableView;
    TextView availableSendView;
    TextView availableChargeView;
    private TextView continueChargeView;
    private TextView chargeMiguMoneyView;
    private TextView chargeMiguNumView;
    private Double chargeAmount;
    private int chargeMiguNum2;
    long sendTime;
    long chargeMiguNum;
    long sendNum;
    int entranceType;
    Intent nextIntent;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_success"));
        passId = getIntent().getStringExtra("passId");
        // Parsing throws if the "chargeAmount" extra is missing or not numeric.
        chargeAmount = Double.parseDouble(getIntent().getStringExtra("chargeAmount"));
        // The coin count is the amount times 110, truncated toward zero by the int cast. For
        // example, 10.0 gives 1100, 0.5 gives 55, and 0.01 gives 1 (1.1 truncated).
        chargeMiguNum2 = (int) (chargeAmount * 110);
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        ImageView backBtn = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        backBtn.setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        title.setText("充值成功");

        chargeAccountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_account"));
        chargeAccountView.setText(AccountPrefs.getAccountName(context));
        availableChargeView = (TextView) findViewById(ResourceUtil.getId(context,
                "tv_account_available_charge"));
        availableView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available"));
        availableSendView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_send"));
        continueChargeView = (TextView) findViewById(ResourceUtil.getId(context, "tv_continue_charge"));
        chargeMiguMoneyView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_migu_money"));
        chargeMiguMoneyView.setText(AmountFormatter.formatMoney(chargeAmount));
        chargeMiguNumView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_migu_num"));
        chargeMiguNumView.setText(AmountFormatter.formatCount(chargeMiguNum2));
        confirmButton = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm_pay"));
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePaySuccessActivity$1", "onClick", "onClick(Landroid/view/View;)V");

                // With the default entrance type 0 the user goes to MyMiGuActivity; any other
                // value leads back to PayTypeActivity.
                if (entranceType == 0) {
                    nextIntent = new Intent(context, MyMiGuActivity.class);
                } else {
                    nextIntent = new Intent(context, PayTypeActivity.class);

                    // The extra is chargeMiguNum less the deducted amount from AccountPrefs; for
                    // example, 800 and 300 give 500. chargeMiguNum starts at 0 as a long field.
                    nextIntent.putExtra("chargeMiguNum", chargeMiguNum
                            - AccountPrefs.getDeductedAmount(MiGuChargePaySuccessActivity.this.context));
                    nextIntent.putExtra("entrance_type", 5);
                }

                // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the target in
                // the task and clears the activities above it.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
            }
        });
        continueChargeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePaySuccessActivity$2", "onClick", "onClick(Landroid/view/View;)V");
                // Opens ChargeMiguMoneyActivity without extras, using the same reuse flags as the
                // confirm button.
                nextIntent = new Intent(context, ChargeMiguMoneyActivity.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
            }
        });
        // The load starts after all views have been looked up; its result goes to the callback
        // built from this activity.
        BalanceLoader balLoader = new BalanceLoader(this.context, passId);
        balLoader.load(new MiGuChargePaySuccessActivity$3(this));
    }

    /**
     * Only reports the view to MobileDispatcher; the confirm and continue views use their own
     * listeners.
     */
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePaySuccessActivity", "onClick", "onClick(Landroid/view/View;)V");

    }

    

    /**
     * Left empty so that the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
        
    }

}
