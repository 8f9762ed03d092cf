/*
 * Shows users as rows with avatar, nickname, follower and video counts, an optional signature and
 * a follow/unfollow button, and sends the follow request when the button is pressed.
 * freshConvertView fills a row from its UserBean and wires two click handlers. The avatar handler
 * opens the user's homepage. The button handler starts login, sends the user to binding, or calls
 * doFollow. When login is needed, the tapped item is kept in currentBean so doFollow(String) can
 * repeat the request for it later.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.event.DoAttentionEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.RelationCountChangeEvent;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.util.CommonUnity;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PraiseUserOfVideoAdapter extends BaseListAdapter<UserBean> {

	private Context mContext;
	public PraiseUserOfVideoAdapter(Context ctx) {
		super(ctx);
		mContext = ctx;
	}
	
	/**
	 * Optional row size, set only by the second constructor; createConvertView applies it to the
	 * root layout, and otherwise the holder's rl stays null.
	 */
	private LinearLayout.LayoutParams mParams = null;
	public PraiseUserOfVideoAdapter(Context ctx,LinearLayout.LayoutParams lp) {
		super(ctx);
		this.mContext = ctx;
		this.mParams = lp;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		PraiseUserHolder holder = new PraiseUserHolder();
		View convertView = View.inflate(ctx, R.layout.item_praiseuserofvideolist, null);
		if (mParams != null) {
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.rl.setLayoutParams(mParams);
		}
		
		holder.aiv_portrait = (RoundedImageView) convertView.findViewById(R.id.aiv_portrait);
		holder.tv_user_nick = (TextView) convertView.findViewById(R.id.tv_user_nick);
		holder.btn_opt = (Button) convertView.findViewById(R.id.btn_opt);
		
		holder.tv_user_data = (TextView) convertView.findViewById(R.id.tv_user_data);
		holder.tv_user_sign = (TextView) convertView.findViewById(R.id.tv_user_sign);
		
		holder.ll_user_data = (LinearLayout) convertView.findViewById(R.id.ll_user_data);
		holder.ll_user_sign = (LinearLayout) convertView.findViewById(R.id.ll_user_sign);
		
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		PraiseUserHolder holder = (PraiseUserHolder) convertView.getTag();
		final UserBean item = getItem(position);
		
		holder.aiv_portrait.setAsyncCacheImage(item.photo, R.drawable.ic_default_head);
		
		holder.tv_user_nick.setText(item.nickname);
		
		holder.tv_user_data.setText(ctx.getString(R.string.txt_fanandcreateion_num, item.follower_count,item.video_count));
		// With a signature, its line is shown and the data line gets a 10-pixel top margin;
		// without one, the signature line is removed and the margin becomes 28 pixels. New params
		// are built on each refresh because a recycled row may still carry the other case's
		// margin.
		if (!TextUtils.isEmpty(item.signature)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0);
			holder.ll_user_data.setLayoutParams(params);
			holder.ll_user_sign.setVisibility(View.VISIBLE);
			holder.tv_user_sign.setText(item.signature);
		}else {
			holder.ll_user_sign.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 28, 0, 0);
			holder.ll_user_data.setLayoutParams(params);
		}
		
		
		// The button is hidden on the signed-in user's own row. INVISIBLE rather than GONE keeps
		// its space, so the row does not shift. The null checks cover the case where no user is
		// signed in.
		if (item.user_id!=null&&UserCenter.user()!=null&&item.user_id.equals(UserCenter.user().user_id)) {
			holder.btn_opt.setVisibility(View.INVISIBLE);
		}else {
			holder.btn_opt.setVisibility(View.VISIBLE);
			if (item.is_followed) {
				holder.btn_opt.setText(mContext.getResources().getString(R.string._text_attention_cancel));
				holder.btn_opt.setSelected(true);
			} else {
				holder.btn_opt.setText(mContext.getResources().getString(R.string._text_attention));
				holder.btn_opt.setSelected(false);
			}
		}
		setListener(holder,item,position);
	}
	
	private void setListener(PraiseUserHolder holder,final UserBean item,int positon) {
		holder.btn_opt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/PraiseUserOfVideoAdapter$1", "onClick", "onClick(Landroid/view/View;)V");
				// Not logged in: the item is remembered and the login helper starts, and its
				// result is posted as a LoginResultEvent tagged with callback code 6.
				if (!UserCenter.isLogin()) {
					currentBean = item;
					new MiGuLoginSDKHelper(ctx, false, new PostLoginResult() {
						@Override
						public void postLoginResultType(boolean isLoginResult) {
							LoginResultEvent event = new LoginResultEvent(isLoginResult);
							event.login_result_callback = 6;
							EventBus.getDefault().post(event);
						}
					});
				} else {
					// Logged in but without a token (ut) takes the same login path; with a token,
					// an unbound account is sent to binding instead of following.
					if (UserCenter.user()!=null&&UserCenter.user().ut!=null) {
						if (UserCenter.isBinding()) {
							doFollow(UserCenter.user().ut, item);
						}else {
							// ctx must be a BasePluginFragmentActivity, here and in the avatar
							// handler, or the cast throws.
							UserCenter.toBinding((BasePluginFragmentActivity)ctx);
						}
					}else {
						currentBean = item;
						new MiGuLoginSDKHelper(ctx, false, new PostLoginResult() {
							@Override
							public void postLoginResultType(boolean isLoginResult) {
								LoginResultEvent event = new LoginResultEvent(isLoginResult);
								event.login_result_callback = 6;
								EventBus.getDefault().post(event);
							}
						});
					}
				}
			}
		});
		
		//头像
		holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/PraiseUserOfVideoAdapter$2", "onClick", "onClick(Landroid/view/View;)V");
				WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME,PersonalHomepageAty.class);
				intent.putExtra("UserId", item.user_id);
				((BasePluginFragmentActivity)ctx).startPluginActivity(intent);
			}
		});
	}
	
	/**
	 * Item whose follow was interrupted by login; it is set just before the login helper starts.
	 */
	UserBean currentBean;
	/**
	 * Re-runs the follow toggle for currentBean, and does nothing if no follow was started while
	 * logged out.
	 */
	public void doFollow(String ut){
		if(currentBean!=null){
			doFollow(ut, currentBean);
		}
	}
	
	public void doFollow(String ut, final UserBean item) {
		String url = Url.HOSTNAME + "user/opt/follow-user";
		// The endpoint depends on the current flag: an unfollowed item posts to follow-user and a
		// followed one to unfollow-user. The token and ids are read from UserCenter.user(), which
		// must be non-null.
		if (item.is_followed) {
			url = Url.HOSTNAME + "user/opt/unfollow-user";
		}
		HttpManager.loadData("post", url, HttpManager.getFollowParams(UserCenter.user().ut, item.user_id,UserCenter.user().user_id), new OnRequestListener() {
			@Override
			public void loadDataSuccess(Object t) {
				BaseResponse response = (BaseResponse)t;
				if (response.status == 0) {
					// Only status 0 changes state. Example: is_followed false plus success flips
					// it to true, raises following_count by one and posts
					// RelationCountChangeEvent(1); the reverse subtracts one and posts -1.
					item.is_followed = !item.is_followed;
					if (item.is_followed) {
						item.is_followed = true;
						UserCenter.user().following_count++;
						CommonUnity.showToast(ctx, R.string._attention_success);
						EventBus.getDefault().post(new RelationCountChangeEvent(1));
					}else {
						item.is_followed = false;
						UserCenter.user().following_count--;
						CommonUnity.showToast(ctx, R.string._cancel_attention);
						EventBus.getDefault().post(new RelationCountChangeEvent(-1));
					}
					// 刷新
					notifyDataSetChanged();
					// After the redraw, DoAttentionEvent carries the new follow state and the user
					// id to other subscribers.
					EventBus.getDefault().post(new DoAttentionEvent(item.is_followed, item.user_id));
				} else {
					// On failure the flag is unchanged, so it still names the attempted action:
					// unfollowed means the follow failed, and followed means the unfollow failed.
					if (!item.is_followed) {
						CommonUnity.showToast(ctx, R.string._attention_failure);
					} else {
						CommonUnity.showToast(ctx, R.string._cancel_attention_failure);
					}
				}
			}

			@Override
			public void loadDataError(Throwable error) {
				// A request error picks its toast by the same unchanged-flag rule.
				if (!item.is_followed) {
					CommonUnity.showToast(ctx, R.string._attention_failure);
				} else {
					CommonUnity.showToast(ctx, R.string._cancel_attention_failure);
				}
			}
		}, BaseResponse.class);
	}
	
	static class PraiseUserHolder {
		// 仅用于调整item高度
		RelativeLayout rl;
		RoundedImageView aiv_portrait;
		TextView tv_user_nick,tv_user_data,tv_user_sign;
		Button btn_opt;
		LinearLayout ll_user_data,ll_user_sign;
	}
}
