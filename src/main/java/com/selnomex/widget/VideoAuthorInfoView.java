/*
 * Shows an author card with portrait, gender icon, name, a summary line and a follow button, and
 * opens the author's homepage when the card is tapped. updateView stores the UserBean and fills
 * the views. updateAttentionView then either hides the button on the logged-in user's own card or
 * shows the current follow state. A tap on the button passes through login and binding checks
 * before doFollow sends the request. A successful request posts a DoAttentionEvent, which this
 * view and other attached views receive to flip is_followed. Events arrive only while the view is
 * attached to a window.
 */
package com.selnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.event.DoAttentionEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.LiveRoomAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.StringUtils;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAuthorInfoView extends RelativeLayout {

	private RoundedImageView aiv_portrait;
	private ImageView iv_gender;
	private TextView tv_author;
	private TextView tv_summary;
	private Button btn_attention;

	/**
	 * Null until updateView gets a non-null author; the click and event handlers check for null
	 * before using it.
	 */
	private UserBean author;

	public VideoAuthorInfoView(Context context) {
		this(context, null);
	}

	public VideoAuthorInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoAuthorInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		// Horizontal padding is 10dp and vertical padding is 12dp.
		int padding = AndroidUtils.dip2px(getContext(), 10);
		int padding2 = AndroidUtils.dip2px(getContext(), 12);
		// The layout is inflated into this view itself, so the findViewById calls below must come
		// after this line.
		inflate(getContext(), R.layout.view_video_author_info, this);
		setPadding(padding, padding2, padding, padding2);

		setBackgroundResource(R.drawable.cell_bg_white_no_round_selector);

		aiv_portrait = (RoundedImageView) findViewById(R.id.aiv_portrait);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_summary = (TextView) findViewById(R.id.tv_summary);
		btn_attention = (Button) findViewById(R.id.btn_attention_author);

		btn_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/VideoAuthorInfoView$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// 关注
				if (UserCenter.isLogin()) {
					// If the user is logged in but not bound, they are sent to the binding screen.
					// This only happens when the host context is a BasePluginFragmentActivity;
					// otherwise the tap does nothing.
					if (UserCenter.isBinding()) {
						doFollow();
					} else {
						BasePluginFragmentActivity activity = VideoAuthorInfoView.this.getBaseActivity();
						if (activity != null) {
							UserCenter.toBinding(activity);
						}
					}
				} else {
					// The follow is not lost here: once login finishes, the LoginResultEvent
					// handler retries it.
					doLogin();
				}
			}

		});

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/VideoAuthorInfoView$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// Opens PersonalHomepageAty with the author's id under "UserId". It does nothing
				// if no author has been set or the context is not a plugin activity.
				if (author != null) {
					BasePluginFragmentActivity activity = getBaseActivity();
					if (activity != null) {
						WXIntent intent = new WXIntent(VideoAuthorInfoView.this.getContext().getPackageName(),
								PersonalHomepageAty.class);
						intent.putExtra("UserId", author.user_id);
						activity.startPluginActivity(intent);
					}
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginResultEvent event) {
		// Code 9 marks a login started by doLogin. The button is refreshed in every case, because
		// after login the card may turn out to be the user's own and the button must be hidden.
		if (event.login_result_callback == 9) {// 登录关注
			if (UserCenter.isLogin()) {
				doFollow();
			}
		}
		updateAttentionView(author);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DoAttentionEvent event) {
		// Keeps the local follow flag in step with a follow or unfollow of this card's author,
		// including one sent from doFollow here.
		if (author != null && (event.user_id == null || event.user_id.equals(author.user_id)))
			author.is_followed = event.state;
		// Runs even when the event was about another author. An event with a null user_id sets the
		// flag on whatever author this card holds.
		updateAttentionView(author);
	}

	private void doLogin() {
		// The login helper is only started when hosted in a plugin activity. Its callback posts a
		// LoginResultEvent tagged 9 whether or not login succeeded, and the handler above checks
		// isLogin itself.
		BasePluginFragmentActivity activity = getBaseActivity();
		if (activity != null) {
			new MiGuLoginSDKHelper(getContext(), false, new PostLoginResult() {

				@Override
				public void postLoginResultType(boolean loginResultType) {
					LoginResultEvent resultEvent = new LoginResultEvent(loginResultType);
					resultEvent.login_result_callback = 9;
					EventBus.getDefault().post(resultEvent);
				}
			});
		}
	}

	/**
	 * Returns null for any other context type, including a wrapped context; callers treat null as
	 * "skip".
	 */
	private BasePluginFragmentActivity getBaseActivity() {
		if (getContext() instanceof BasePluginFragmentActivity) {
			return (BasePluginFragmentActivity) getContext();
		}
		return null;
	}

	private void doFollow() {
		// No request is sent while the button is hidden (the user's own card) or before an author
		// is set. The unfollow endpoint is used when is_followed is true, otherwise the follow
		// endpoint. The request carries the user's token, the target id and the user's own id.
		if (author != null && btn_attention != null && btn_attention.getVisibility() == View.VISIBLE) {
			if (UserCenter.isLogin()) {
				String url = Url.HOSTNAME + "user/opt/follow-user";
				if (author.is_followed) {
					url = Url.HOSTNAME + "user/opt/unfollow-user";
				}
				HttpManager.loadData("get", url, HttpManager.getFollowParams(UserCenter.user().ut, author.user_id,
						UserCenter.user().user_id), new OnRequestListener<EmptyResponse>() {

					@Override
					public void loadDataSuccess(EmptyResponse response) {
						// is_followed still holds its value from before the request here. It picks
						// the toast, the direction of the following_count change, and the
						// analytics event name. Inside LiveRoomAty the live_* event names are
						// used.
						if (response.isSuccess()) {
							if (author.is_followed) {
								UserCenter.user().following_count--;
								CommonUnity.showToast(getContext(), R.string._cancel_attention);
								if (getContext() instanceof LiveRoomAty) {
									MgAgent.onEvent(getContext(), "live_unfollow_clicked",
											author == null ? "authorIsNull" : author.user_id, 1);
								} else {
									MgAgent.onEvent(getContext(), "UnFollow",
											author == null ? "authorIsNull" : author.user_id, 1);
								}
							} else {
								UserCenter.user().following_count++;
								CommonUnity.showToast(getContext(), R.string._attention_success);
								if (getContext() instanceof LiveRoomAty) {
									MgAgent.onEvent(getContext(), "live_follow_clicked",
											author == null ? "authorIsNull" : author.user_id, 1);
								} else {
									MgAgent.onEvent(getContext(), "Follow",
											author == null ? "authorIsNull" : author.user_id, 1);
								}
							}

							// Posts the flipped flag, which the DoAttentionEvent handler applies
							// and repaints. For example, if is_followed is false: the follow URL
							// is used, following_count goes up by 1, the event carries true, and
							// the button then shows the cancel label.
							EventBus.getDefault().post(new DoAttentionEvent(!author.is_followed, author.user_id));
						} else {
							// A failed response leaves is_followed untouched. The toast names the
							// action that was attempted.
							if (!author.is_followed) {
								CommonUnity.showToast(getContext(), R.string._attention_failure);
							} else {
								CommonUnity.showToast(getContext(), R.string._cancel_attention_failure);
							}
							MgAgent.onEvent(getContext(), !author.is_followed ? "FollowError" : "unFollowError", "Error:" + author.user_id, 1);
						}
					}

					@Override
					public void loadDataError(Throwable t) {
						// A network error is handled like a failed response, and the follow state
						// stays unchanged.
						if (!author.is_followed) {
							CommonUnity.showToast(getContext(), R.string._attention_failure);
						} else {
							CommonUnity.showToast(getContext(), R.string._cancel_attention_failure);
						}
						MgAgent.onEvent(getContext(), author != null && !author.is_followed ? "FollowError" : "unFollowError",
								author != null ? "Error:" + author.user_id : "content is null", 1);
					}
				}, EmptyResponse.class);
			} else {
				// Reached when the session has ended since the button was tapped; the user is
				// asked to log in again.
				doLogin();
			}
		}
	}

	public void updateView(UserBean author, String text) {
		// A null author is ignored, so the card keeps whatever it showed before.
		if (author != null) {
			this.author = author;
			aiv_portrait.setAsyncCacheImage(author.photo, R.drawable.ic_default_head);
			tv_author.setText(author.nickname);
			// Gender 2 gets the girl icon; any other value, including unset, gets the boy icon.
			if (author.gender == 2) {
				iv_gender.setImageResource(R.drawable.ic_gender_girl);
			} else {
				iv_gender.setImageResource(R.drawable.ic_gender_boy);
			}
			// A non-empty text replaces the summary. A null or empty text falls back to the
			// follower count and video count formatted into txt_fanandcreateion_num.
			if (!StringUtils.isEmpty(text)) {
				tv_summary.setText(text);
			} else {
				tv_summary.setText(
						getContext().getString(R.string.txt_fanandcreateion_num, author.follower_count, author.video_count));
			}

			updateAttentionView(author);
		}
	}

	private void updateAttentionView(UserBean author) {
		if (author != null) {
			// The button is hidden only when both ids are non-empty and equal. Otherwise its
			// selected state and label follow is_followed.
			if (UserCenter.isLogin() && !StringUtils.isEmpty(UserCenter.user().user_id)
					&& !StringUtils.isEmpty(author.user_id) && UserCenter.user().user_id.equals(author.user_id)) {
				btn_attention.setVisibility(View.GONE);
			} else {
				btn_attention.setVisibility(View.VISIBLE);
				btn_attention.setSelected(author.is_followed);
				btn_attention.setText(author.is_followed ? R.string._text_attention_cancel : R.string._text_attention);
			}
		}
	}

	public void updateView(UserBean author) {
		// Uses the default summary built from the author's counts.
		updateView(author, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows attach and detach so that detached cards get no events. Exceptions
		// are swallowed; EventBus throws if an object is registered twice or unregistered when not
		// registered.
		try {
			EventBus.getDefault().register(this);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable e) {
		}
	}
}
