/*
 * Shows the Migu coin payment success screen with the amount paid and a confirm button. onCreate
 * reads the PayRequest and PayAskResponse from the launching intent. Confirm builds a successful
 * PayResult from them and passes it to PayManager.handlePayResult. The back key is ignored,
 * leaving confirm as the only way to leave the screen.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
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
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

//咪咕币支付成功页面
public class MiguMoneyPaySuccessActivity extends BaseActivity{
    //标题返回按钮
    private ImageView titleBack;
    //标题TextView
    private TextView titleText;
    //确认按钮
    private Button confirmButton;
    //支付的咪咕币数量
    private TextView payNumberText;
    
    PayRequest payRequest;
	PayAskResponse payAskResponse;
	
	Context context = this;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_success"));
        //获取传递的参数
        payRequest = (PayRequest) getIntent().getExtras().get("payRequestParams");
		// Both extras are needed. payRequest is dereferenced while building the amount text, so
		// without it onCreate fails. A missing payAskResponse only fails when confirm is tapped.
		payAskResponse = (PayAskResponse) getIntent().getExtras().get("payAskResponseParams");
		
		titleBack=(ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		titleText=(TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		titleText=(TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		payNumberText=(TextView) findViewById(ResourceUtil.getId(context, "tv_pay_number"));
		confirmButton=(Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
		
		titleBack.setVisibility(View.INVISIBLE);
		titleText.setText(ResourceUtil.getStringId(context, "pay_success_title"));
		// The text is the prefix string, then the formatted total, then the unit string.
		// getTotalPrice must hold a plain integer such as "1500", since Long.parseLong throws
		// NumberFormatException on decimals or blanks.
		payNumberText.setText(getString(ResourceUtil.getStringId(context, "pay_migu_money_number"))
				+AmountFormatter.format(Long.parseLong(payRequest.getTotalPrice()))+getString(ResourceUtil.getStringId(context, "migu_money_unit")));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MiguMoneyPaySuccessActivity$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// The success result has orderResult "1", code "200" and a message saying payment
				// succeeded. Ids, biz extension and price are copied the same way as in the
				// failure screen's cancel path, with other price again equal to the total.
				PayResult payResult = new PayResult();
				payResult.setOrderId(payAskResponse.getOrderId());
				payResult.setTransactionID(payRequest.getTransactionId());
				payResult.setOrderResult("1");
				payResult.setCode("200");
				payResult.setMessage("支付成功");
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
