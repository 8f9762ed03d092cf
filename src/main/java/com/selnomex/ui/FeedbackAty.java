/*
 * Collects feedback text and an optional contact. When the right title button is tapped, it hides
 * the keyboard and posts both to the suggestion/commit endpoint under Url.HOSTNAME. A loading view
 * covers the request, and analytics page start and end are reported with TAG across resume and
 * pause.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.BaseResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 * 
 */
public class FeedbackAty extends BaseLoadingAty {
	/**
	 * Page name reported to MobclickAgent.
	 */
	public static final String TAG = "FeedbackAty";
	private EditText et_feedback_content; // 反馈内容
	private EditText et_feedback_contact; // 联系方式
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View vs = View.inflate(that, R.layout.activity_feedback, null);
		return vs;
	}

	@Override
	public void initView() {
		setTitle(R.string._more_feedback);
		setRightTitle(R.string._text_feedback_send, new View.OnClickListener() {
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/FeedbackAty$1", "onClick",
						"onClick(Landroid/view/View;)V");
				onRightClick();
			}
		});
		et_feedback_contact = (EditText) findViewById(R.id.et_feedback_contact);
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
	}

	/**
	 * 点击右上方 发送反馈
	 * 
	 */
	private void onRightClick() {
		// 点击发送，隐藏键盘
		AndroidUtils.hideInputMethod(that);
		// 反馈内容
		final String content = et_feedback_content.getText().toString();
		final String contact = et_feedback_contact.getText().toString();
		// Contact is passed before content, matching the parameter order of request.
		request(contact, content);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(that); // 统计时长
	}

	/**
	 * The page end and pause are reported in onPause to pair with the start reported in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that); // 统计时长
	}

	/**
	 * 请求网络
	 * 
	 * @param content
	 */
	private void request(String contact, String content) {
		// Only the content is required; an empty contact is sent as it is.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string._no_feedback_info);
		} else {
			// The loading view stays until one of the two callbacks below hides it.
			setLoadingView();
			HttpManager.loadData("post", Url.HOSTNAME + "suggestion/commit", HttpManager.getFeedBackParams(contact,
					content), new OnRequestListener() {

				// On success both fields are cleared and a toast confirms the send.
				public void loadDataSuccess(Object result) {
					hideLoadingView();
					et_feedback_content.getEditableText().clear();// 清空输入框
					et_feedback_contact.getEditableText().clear();
					showToast(R.string._send_feedback_success);
				}

				// On failure only the loading view is removed. The typed text stays so it can be
				// sent again, and no message is shown.
				public void loadDataError(Throwable ex) {
					hideLoadingView();
				}

			}, BaseResponse.class);
		}
	}
}
