/*
 * Shows the Migu coin payment failure screen. onCreate reads the PayRequest and PayAskResponse
 * from the launching intent and wires two buttons. Retry goes back to PayTypeActivity. Cancel
 * builds a PayResult from both objects and passes it to PayManager.handlePayResult. The back key
 * is ignored, so those two buttons are the only ways to leave the screen.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.PayManager;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;
import com.cmcc.migupaysdk.bean.PayResult;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

//咪咕币支付失败页面
public class MiguMoneyPayFailureActivity extends BaseActivity{
    //标题返回按钮
    private ImageView titleBack;
    //标题TextView
    private TextView titleText;
    //再次支付按钮
    private Button retryButton;
    //取消支付按钮
    private Button cancelButton;
    
    PayRequest payRequest;
	PayAskResponse payAskResponse;
	
	Context context = this;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_failure"));
        //获取传递的参数
        payRequest = (PayRequest) getIntent().getExtras().get("payRequestParams");
		payAskResponse = (PayAskResponse) getIntent().getExtras().get("payAskResponseParams");
		
		titleBack=(ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		titleText=(TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		cancelButton=(Button) findViewById(ResourceUtil.getId(context, "btn_pay_cancel"));
		retryButton=(Button) findViewById(ResourceUtil.getId(context, "btn_pay_again"));
		
		titleBack.setVisibility(View.INVISIBLE);
		titleText.setText(ResourceUtil.getStringId(context, "pay_failure_title"));
		
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiguMoneyPayFailureActivity$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// CLEAR_TOP combined with SINGLE_TOP means that if PayTypeActivity is already in
				// the task, the activities above it are removed and that instance receives this
				// intent in onNewIntent instead of being recreated. This screen then finishes
				// itself.
				Intent intent = new Intent(context,PayTypeActivity.class);
				intent.putExtra("entrance_type",6);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiguMoneyPayFailureActivity$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// The cancel result has orderResult "2", code "6001" and the message that the user
				// cancelled midway. The order id comes from the ask response, while the
				// transaction id, biz extension and total price come from the request. Other price
				// repeats the total.
				PayResult payResult = new PayResult();
				payResult.setOrderId(payAskResponse.getOrderId());
				payResult.setTransactionID(payRequest.getTransactionId());
				payResult.setOrderResult("2");
				payResult.setCode("6001");
				payResult.setMessage("用户中途取消");
				payResult.setOtherType("6");
				payResult.setBizEXT(payRequest.getBizEXT());
				payResult.setTotalPrice(payRequest.getTotalPrice());
				payResult.setOtherPrice(payRequest.getTotalPrice());
		    	PayManager.getInstance();
		    	PayManager.handlePayResult(context, payResult);
			}
		});
		
    }
	@Override
	public void onBackPressed() {
	}
}
