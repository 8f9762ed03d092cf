/*
 * Explains how to set or recover a payment password through the user center, choosing its title
 * and description texts from the isSetPassword extra. It shows a clickable link styled by
 * PlainUrlSpan. The back image and the confirm button both only close the screen.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过用户中心设置或找回密码的说明界面
 */
public class PasswordByUserCenter extends BaseActivity implements View.OnClickListener {

	/** 上下文 */
	private Context context;
	/** 返回键 */
	private ImageView backImage;
	/**登录链接*/
	private TextView linkText;
	/**标题*/
	private TextView titleText;
	/**描述头*/
	private TextView descHeadText;
	/**描述尾*/
	private TextView descTailText;
	/**确认按钮*/
	private Button confirmButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, 
	    "activity_forget_email_password"));
		
		titleText = (TextView) findViewById(ResourceUtil.getId(context, 
	    "tv_title_name"));
		linkText = (TextView) findViewById(ResourceUtil.getId(context, "tv_url"));
		descHeadText = (TextView) findViewById(ResourceUtil.getId(context, 
		"tv_desc_head"));
		descTailText = (TextView) findViewById(ResourceUtil.getId(context, 
		"tv_desc_tail"));
		//判断是忘记密码还是设置密码
		Intent intent = getIntent();
		// A missing extra counts as false and shows the forgotten-password texts. MyMiGuActivity
		// passes true to get the set-password texts.
		boolean isSetPassword = intent.getBooleanExtra("isSetPassword", false);
		if(isSetPassword) {
			titleText.setText(ResourceUtil.getStringId(context, "setpassword_title"));
			descHeadText.setText(ResourceUtil.getStringId(context, "set_password_by_usercenter"));
			descTailText.setText(ResourceUtil.getStringId(context, "set_password_by_usercenter_text"));
		}
		else{
			titleText.setText(ResourceUtil.getStringId(context, "forget_passwordstepone_title"));
			descHeadText.setText(ResourceUtil.getStringId(context, "forget_password_email"));
			descTailText.setText(ResourceUtil.getStringId(context, "forget_password_email_text"));
		}
		
		backImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		backImage.setOnClickListener(this);
		confirmButton = (Button) findViewById(ResourceUtil.getId(context, 
				"btn_confirm"));
		confirmButton.setOnClickListener(this);
		
		SpannableString urlString = new SpannableString("http://passport.example");
	    // The span runs from 0 to 23, which covers the whole 23-character string. Changing the
	    // text means changing this end index to match.
	    urlString.setSpan(new PlainUrlSpan("http://passport.example"), 0, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    linkText.setText(urlString);
		// LinkMovementMethod is needed so that taps on the span reach URLSpan.onClick, which opens
		// the link in a viewer through an ACTION_VIEW intent.
		linkText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** 无下划线的蓝色链接 */
	final class PlainUrlSpan extends URLSpan {
		
		public PlainUrlSpan(String url) {
			super(url);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// The superclass applies the default link style first; the two lines after it then
			// remove the underline and force the color to blue.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.BLUE);
		}
	}
	
	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PasswordByUserCenter", "onClick",
				"onClick(Landroid/view/View;)V");
		// Both buttons only finish the activity. Nothing is saved and no result is returned.
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
			finish();
		} else if (v.getId() == ResourceUtil.getId(context, "btn_confirm")) {
			finish();
		}
	}

}
