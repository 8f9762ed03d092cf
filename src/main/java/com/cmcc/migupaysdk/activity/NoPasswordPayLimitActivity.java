/*
 * Lets the user pick a limit for paying without a password, from 500, 1000, 5000, 10000 or
 * unlimited (stored as -1). Each option row routes through onClick to selectLimit with isFirstShow
 * false, which sends a PayLimitRequest. Only when that request succeeds does the callback update
 * limitAmount and redraw the check marks through selectLimit with isFirstShow true. The back
 * button passes the current limit to one of two screens, chosen by the entrance type given in the
 * intent.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.util.PayLimitRequest;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 无密支付额度
 *
 */
public class NoPasswordPayLimitActivity extends BaseActivity implements View.OnClickListener {

	/** 返回键 */
	private ImageView backImage;
	/** 标题(无密支付额度) */
	private TextView titleText;
	/** 上下文*/
	Context context;
	/** 当前额度，-1 为无限额 */
	int limitAmount;
	/** 跳转入口类型 */
	int entranceType;
	/** 未传入入口类型时的默认值 */
	private final static int NOPASSWORDPAY_USERCENTER = -1; 
	/** 包含500 */
	private RelativeLayout amount500Layout;
	/** 包含1000 */
	private RelativeLayout amount1000Layout;
	/** 包含5000 */
	private RelativeLayout amount5000Layout;
	/** 包含10000 */
	private RelativeLayout amount10000Layout;
	/** 包含无限额 */
	private RelativeLayout amountUnlimitedLayout;
	/** 额度500的选择标识 */
	private ImageView amount500Check;
	/** 额度1000的选择标识 */
	private ImageView amount1000Check;
	/** 额度5000的选择标识 */
	private ImageView amount5000Check;
	/** 额度10000的选择标识 */
	private ImageView amount10000Check;
	/** 额度无限额的选择标识 */
	private ImageView amountUnlimitedCheck;
	/** 用户登录凭证 */
	private String passId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests made after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, 
   		"activity_no_password_pay_limit"));
		// A missing entrance_type defaults to -1, which equals NOPASSWORDPAY_USERCENTER, so the
		// back button then returns to SetNoPasswordPayActivity. A missing limitamount shows 500 as
		// selected.
		entranceType = getIntent().getIntExtra("entrance_type", -1);
		limitAmount = getIntent().getIntExtra("limitamount", 500);
		passId = getIntent().getStringExtra("passId");
		titleText = (TextView) findViewById(ResourceUtil.getId(context, 
		"tv_title_name"));
		titleText.setText(ResourceUtil.getStringId(context, "no_password_pay_limit_tv1"));
		backImage = (ImageView) findViewById(ResourceUtil.getId(context, 
    	"iv_title_back"));

		amount500Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context, 
   		"rl_no_password_pay_amount_500"));
		amount1000Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context, 
	    "rl_no_password_pay_amount_1000"));
		amount5000Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context, 
	    "rl_no_password_pay_amount_5000"));
		amount10000Layout = (RelativeLayout) findViewById(ResourceUtil.getId(context, 
	    "rl_no_password_pay_amount_10000"));
		amountUnlimitedLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, 
	    "rl_no_password_pay_amount_unlimited"));
		
		amount500Check = (ImageView) findViewById(ResourceUtil.getId(context, 
	    "iv_no_password_pay_amount_500"));
		amount1000Check = (ImageView) findViewById(ResourceUtil.getId(context, 
	    "iv_no_password_pay_amount_1000"));
		amount5000Check = (ImageView) findViewById(ResourceUtil.getId(context, 
	    "iv_no_password_pay_amount_5000"));
		amount10000Check = (ImageView) findViewById(ResourceUtil.getId(context, 
	    "iv_no_password_pay_amount_10000"));
		amountUnlimitedCheck = (ImageView) findViewById(ResourceUtil.getId(context, 
	    "iv_no_password_pay_amount_unlimited"));
		// isFirstShow true only redraws the marks for the limit passed in; no request is sent.
		selectLimit(limitAmount, true);

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<Object> list = new ArrayList<>();
				list.add(arg0);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/NoPasswordPayLimitActivity$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// The back button does not call finish. It starts the target with the current
				// limitAmount instead.
				if(entranceType == NOPASSWORDPAY_USERCENTER) {
					/** 跳转设置界面 */
					Intent intent = new Intent(context, 
					SetNoPasswordPayActivity.class);
					intent.putExtra("limitamount", limitAmount);
					// setFlags replaces any existing flags and addFlags then adds SINGLE_TOP. If
					// the target is already in the task, the activities above it, including this
					// one, are cleared, and the existing instance receives the intent through
					// onNewIntent.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(context, 
					SetPasswordSuccessActivity.class);
					intent.putExtra("limitamount", limitAmount);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
		// The five option rows share this activity's onClick. The back image has its own listener,
		// so it never reaches onClick.
		amount500Layout.setOnClickListener(this);
		amount1000Layout.setOnClickListener(this);
		amount5000Layout.setOnClickListener(this);
		amount10000Layout.setOnClickListener(this);
		amountUnlimitedLayout.setOnClickListener(this);
	}

	private void selectLimit(final int limit, final boolean isFirstShow) {
		if (!isFirstShow) {
			// Every tap sends the new limit to the server. limitAmount and the mark change only
			// when the request succeeds.
			PayLimitRequest request = new PayLimitRequest(context, passId, limit, "1",
					new PayLimitRequest.Listener() {
						// Calls back into selectLimit with isFirstShow true, so the marks redraw
						// only after the server accepts the limit.
						@Override
						public void onSuccess() {
							limitAmount = limit;
							selectLimit(limit, true);
						}
					});
			request.send();
			return;
		}
		// All marks are hidden first so that at most one is visible afterwards. For example, a
		// limit of 5000 leaves only the 5000 mark shown.
		amount500Check.setVisibility(View.INVISIBLE);
		amount1000Check.setVisibility(View.INVISIBLE);
		amount5000Check.setVisibility(View.INVISIBLE);
		amount10000Check.setVisibility(View.INVISIBLE);
		amountUnlimitedCheck.setVisibility(View.INVISIBLE);
		switch (limit) {
			case 500:
				amount500Check.setVisibility(View.VISIBLE);
				break;
			case 1000:
				amount1000Check.setVisibility(View.VISIBLE);
				break;
			case 5000:
				amount5000Check.setVisibility(View.VISIBLE);
				break;
			case 10000:
				amount10000Check.setVisibility(View.VISIBLE);
				break;
			case -1:
				amountUnlimitedCheck.setVisibility(View.VISIBLE);
				break;
			// A limit that is not one of the five options leaves every mark hidden.
			default:
				break;

		}

	}

	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/NoPasswordPayLimitActivity", "onClick",
				"onClick(Landroid/view/View;)V");
		// View ids are resolved by name on each click. A view matching none of the names does
		// nothing.
		if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_500")) {
			selectLimit(500, false);
		} else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_1000")) {
			selectLimit(1000, false);
		} else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_5000")) {
			selectLimit(5000, false);
		} else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_10000")) {
			selectLimit(10000, false);
		} else if (v.getId() == ResourceUtil.getId(context, "rl_no_password_pay_amount_unlimited")) {
			selectLimit(-1, false);
		}
	}
}
