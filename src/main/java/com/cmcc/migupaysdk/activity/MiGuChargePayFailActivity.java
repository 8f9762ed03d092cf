/*
 * Shows the result screen after a failed Migu coin top-up, with the account name, balance views
 * tied to a balance load for passId, and two buttons. Cancel returns to MyMiGuActivity when
 * entrance_type is 0. Otherwise it returns to PayTypeActivity with entrance type 5 and the
 * remaining coin amount. Continue opens ChargeMiguMoneyActivity. The back icon is hidden and the
 * back key does nothing, so these two buttons are the only way out.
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
import com.cmcc.util.BalanceLoader;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's own onClick only reports the view to MobileDispatcher; each button is wired to
 * its own anonymous listener.
 */
@SuppressLint("HandlerLeak")
public class MiGuChargePayFailActivity extends BaseActivity implements OnClickListener {
    Context context;
    private TextView chargeAccountView;
    private String passId;
    TextView availableView;
    TextView availableSendView;
    TextView availableChargeView;
    private Button cancelButton;
    private Button continueButton;
    long sendTime;
    /**
     * As a long field this starts at 0; cancel reads it when building the PayTypeActivity intent.
     */
    long chargeMiguNum;
    long sendNum;
    int entranceType;
    Intent nextIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_fail"));
        passId = getIntent().getStringExtra("passId");
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        ImageView backBtn = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        backBtn.setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        title.setText("充值失败");
        chargeAccountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_account"));
        chargeAccountView.setText(AccountPrefs.getAccountName(context));
        availableChargeView = (TextView) findViewById(ResourceUtil.getId(context,
                "tv_account_available_charge"));
        availableView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available"));
        availableSendView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_send"));
        cancelButton = (Button) findViewById(ResourceUtil.getId(context, "btn_cancel"));
        continueButton = (Button) findViewById(ResourceUtil.getId(context, "btn_continue_charge"));
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePayFailActivity$1", "onClick", "onClick(Landroid/view/View;)V");

                if (entranceType == 0) {
                    nextIntent = new Intent(context, MyMiGuActivity.class);
                } else {
                    nextIntent = new Intent(context, PayTypeActivity.class);

                    nextIntent.putExtra("entrance_type", 5);
                    // The extra is chargeMiguNum minus the amount from
                    // AccountPrefs.getDeductedAmount; for example, 500 and 200 give 300.
                    nextIntent.putExtra("chargeMiguNum", chargeMiguNum
                            - AccountPrefs.getDeductedAmount(MiGuChargePayFailActivity.this.context));
                }

                // setFlags replaces any existing flags, and then CLEAR_TOP is added. With both
                // set, an existing instance of the target in the task has the activities above it
                // cleared and receives this intent instead of a new instance being created.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
            }
        });
        continueButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePayFailActivity$2", "onClick", "onClick(Landroid/view/View;)V");
                nextIntent = new Intent(context, ChargeMiguMoneyActivity.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
            }
        });
        // The load starts after all views have been looked up; its result goes to the callback
        // built from this activity.
        BalanceLoader balLoader = new BalanceLoader(this.context, passId);
        balLoader.load(new MiGuChargePayFailActivity$3(this));
    }

    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiGuChargePayFailActivity", "onClick", "onClick(Landroid/view/View;)V");
    }
 /**
  * Left empty so that the back key cannot leave this screen.
  */
 public void onBackPressed() {

    }
}
