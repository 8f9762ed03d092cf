/*
 * Turns a list of comments into a two-level expandable list, with each comment as a group row and
 * its loaded replies as child rows. When more than three replies are loaded, a trailing extra row
 * switches between showing three replies and all of them. Group rows show either a gift message or
 * a text comment with its author, like state and reply count. Taps post EventBus events to open
 * reply input or fetch replies, or send a like/unlike request whose success updates the bean in
 * place and redraws. A like attempted before login parks the comment in currentBean so that
 * doCommentLove(String) can finish it later.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.CommentBean;
import com.selnomex.bean.ReplyBean;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.ReplyGetEvent;
import com.selnomex.bean.event.ReplyInputEvent;
import com.selnomex.engine.VideoEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.StringUtils;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentAdapter extends BaseExpandableListAdapter {

	/**
	 * Shared by every row to render create_at as month-day and hour:minute.
	 */
	private static final SimpleDateFormat COMMENT_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
	
	private Context ctx;
	private List<CommentBean> list;
	/**
	 * Ten dip converted by dip2px; reply rows use it as outer spacing and half of it as the gap
	 * between replies.
	 */
	private int padding10;
	private int userColor;
	/**
	 * Comment whose like was started before login; set only by the like listeners and read by
	 * doCommentLove(String), which leaves it set.
	 */
	private CommentBean currentBean;

	public CommentAdapter(Context ctx, List<CommentBean> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		padding10 = AndroidUtils.dip2px(ctx, 10);
		userColor = ctx.getResources().getColor(R.color.main_color_blue2);
	}
	
	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if(list != null && !list.isEmpty()) {
			List<ReplyBean> replies = list.get(groupPosition).replies;
			
			if(replies != null) {
				count = replies.size();
				if(count > 3) {
					if(count >= list.get(groupPosition).replyCount4Show) {
						count = list.get(groupPosition).replyCount4Show;
					}
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public CommentBean getGroup(int groupPosition) {
		return list != null && !list.isEmpty() ? list.get(groupPosition) : null;
	}

	@Override
	public ReplyBean getChild(int groupPosition, int childPosition) {
		List<ReplyBean> list = this.list.get(groupPosition).replies;
		return list != null && !list.isEmpty() ? list.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A view with no holder tag is rebuilt rather than reused.
		if(convertView == null || convertView.getTag() == null) {
			convertView = createGroupConvertView(groupPosition, parent);
		}

		freshGroupConvertView(groupPosition, convertView, parent);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View childLastView = null;
		
		if(isLastChild && childPosition > 2) {//如果最后大于3个
			childLastView = getChildLastView(groupPosition);
		} else {
			// The control row is inflated without a tag, so if the list recycles it here, the tag
			// check forces a new reply view instead of casting a missing holder.
			if(convertView == null || convertView.getTag() == null) {
				convertView = createChildConvertView(groupPosition, childPosition, isLastChild, parent);
			}
			freshChildConvertView(groupPosition, childPosition, isLastChild, convertView, parent);
			childLastView = convertView;
		}
		
		return childLastView;
	}

	@NonNull
	private View getChildLastView(int groupPosition) {
		View convertView;
		convertView = View.inflate(ctx, R.layout.item_comment_child_more, null);
		FrameLayout fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		
		final CommentBean group = getGroup(groupPosition);
		// group.reply must hold an integer string, or valueOf throws.
		final int replyCount = Integer.valueOf(group.reply);
		final boolean isOpened = getChildrenCount(groupPosition) - 1 == replyCount;
		
		int textId = R.string._reply_to_open;
		int drawableId = R.drawable.ic_expand_small_holo_light;
		if(isOpened) {
			textId = R.string._reply_to_close;
			drawableId = R.drawable.ic_collapse_small_holo_light;
		}
		
		tv_content.setText(textId);
		tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
		
		fl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$1", "onClick",
						"onClick(Landroid/view/View;)V");
				//列表折叠
				if(isOpened) {
					group.replyCount4Show = 3;
					notifyDataSetChanged();
				} else {
					group.replyCount4Show = replyCount;
					//列表加载评论
					if(group.replies.size() == replyCount) {
						notifyDataSetChanged();
					}else {
						EventBus.getDefault().post(new ReplyGetEvent(group.comment_id));
					}
				}
			}
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Creates the group row and stores its child views in a GroupHolder tag so rebinding skips
	 * findViewById.
	 */
	private View createGroupConvertView(int position, ViewGroup parent) {
		GroupHolder holder = new GroupHolder();

		View convertView = View.inflate(ctx, R.layout.item_commentlist, null);

		holder.aiv_portrait = (RoundedImageView) convertView.findViewById(R.id.aiv_portrait);
		holder.tv_commentlist_content = (TextView) convertView.findViewById(R.id.tv_commentlist_content);
		holder.img_commentlist_img = (AsyncImageView) convertView.findViewById(R.id.img_commentlist_img);
		holder.tv_user_nick = (TextView) convertView.findViewById(R.id.tv_user_nick);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		holder.ll = (RelativeLayout)convertView.findViewById(R.id.ll);
		holder.ll_favour = (ViewGroup)convertView.findViewById(R.id.ll_favour);
		holder.iv_dolover = (ImageView) convertView.findViewById(R.id.iv_dolover);
		holder.tv_favour_count = (TextView)convertView.findViewById(R.id.tv_favour_count);
		holder.ll_reply = (ViewGroup)convertView.findViewById(R.id.ll_reply);
		holder.tv_reply_count = (TextView) convertView.findViewById(R.id.tv_reply_count);
		holder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);

		convertView.setTag(holder);
		
		return convertView;
	}

	/**
	 * Rebinds a recycled or new group row. Each branch resets the visibility and colour it depends
	 * on, because the row may last have shown the other kind of comment.
	 */
	protected void freshGroupConvertView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder = (GroupHolder) convertView.getTag();
		CommentBean item = getGroup(position);

		//1、内容
		if (item.type.equals("gift")) {
			holder.img_commentlist_img.setVisibility(View.VISIBLE);
			holder.tv_commentlist_content.setTextColor(ctx.getResources().getColor(R.color.main_color_red4));
			holder.tv_commentlist_content.setText("送给主播" + item.num + "个" + item.product.product_name);
			holder.img_commentlist_img.setAsyncCacheImage(item.product.product_image);
			holder.aiv_portrait.setVisibility(View.VISIBLE);
			holder.aiv_portrait.setAsyncCacheImage(item.from_user==null?"":item.from_user.photo, R.drawable.ic_default_head);
			holder.tv_user_nick.setVisibility(View.VISIBLE);
			holder.tv_user_nick.setText(item.from_user==null?"":""+item.from_user.nickname);
			if(item.from_user!=null){
				// Gender 2 selects the girl icon and any other value the boy icon; with no user,
				// the icon is left as it was.
				if(item.from_user.gender==2) {
					holder.iv_gender.setImageResource(R.drawable.ic_gender_girl);
				}else {
					holder.iv_gender.setImageResource(R.drawable.ic_gender_boy);
				}
			}
			holder.ll_favour.setVisibility(View.GONE);
			holder.ll_reply.setVisibility(View.GONE);
		} else {
			holder.tv_commentlist_content.setTextColor(ctx.getResources().getColor(R.color.main_color_dark_level2));
			holder.img_commentlist_img.setVisibility(View.GONE);
			holder.tv_commentlist_content.setText("" + item.content);
			holder.tv_favour_count.setVisibility(View.VISIBLE);
			holder.iv_dolover.setVisibility(View.VISIBLE);
			holder.tv_favour_count.setText(""+item.like);
			holder.aiv_portrait.setVisibility(View.VISIBLE);
			holder.aiv_portrait.setAsyncCacheImage(item.author==null?"":item.author.photo, R.drawable.ic_default_head);
			holder.tv_user_nick.setVisibility(View.VISIBLE);
			holder.tv_user_nick.setText(item.author== null ?"":""+item.author.nickname);
			// Only the exact string "true" counts as liked; the icon and count share the selected
			// state so both render highlighted together.
			if("true".equals(item.liked)) {
				holder.iv_dolover.setSelected(true);
				holder.tv_favour_count.setSelected(true);
			}
			else {
				holder.iv_dolover.setSelected(false);
				holder.tv_favour_count.setSelected(false);
			}
			if(item.author!=null){
				if(item.author.gender==2) {
					holder.iv_gender.setImageResource(R.drawable.ic_gender_girl);
				}else {
					holder.iv_gender.setImageResource(R.drawable.ic_gender_boy);
				}
			}
			holder.tv_reply_count.setText(String.valueOf(item.reply));
			
			holder.ll_favour.setVisibility(View.VISIBLE);
			holder.ll_reply.setVisibility(View.VISIBLE);
		}
		
		//2、日期
		holder.tv_date.setText(COMMENT_DATE_FORMAT.format(new Date((long)(item.create_at * 1000.0))));
		
		//3、监听器
		boolean isSelf = 
				UserCenter.isLogin() 
				&& UserCenter.user() !=null 
				&& UserCenter.user().user_id != null
				&& item.author != null
				&& UserCenter.user().user_id.equals(item.author.user_id);
		
		// isSelf is fixed at bind time; it is true only for a logged-in user whose id equals the
		// comment author's id, and it blocks liking one's own comment.
		setCroupListener(holder, item, isSelf);
	}
	
	private View createChildConvertView(int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent) {
		ChildHolder holder = new ChildHolder();

		View convertView = View.inflate(ctx, R.layout.item_comment_child, null);
		
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

		convertView.setTag(holder);
		
		return convertView;
	}

	/**
	 * Builds the reply line as a clickable sender name, then the reply-to text and a clickable
	 * target name when a target nickname exists, then a coloured ": " and the content. reply_from
	 * must be non-null.
	 */
	private void freshChildConvertView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ReplyBean item = getChild(groupPosition, childPosition);
		
		if (item == null) {
			return;
		}
		
		ChildHolder holder = (ChildHolder) convertView.getTag();
		String from = item.reply_from.nickname;
		String to = "";
		if(item.reply_to != null) {
			to = item.reply_to.nickname;
		}
		
		SpannableString ssFrom = new SpannableString(from);
		ssFrom.setSpan(new OnNameClickSpan(ctx, item.reply_from.user_id), 0, from.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tv_content.setText(ssFrom);

		if(!StringUtils.isEmpty(to)) {
			holder.tv_content.append(ctx.getText(R.string._reply_to));
			SpannableString ssTo = new SpannableString(to);
			ssTo.setSpan(new OnNameClickSpan(ctx, item.reply_to.user_id), 0, ssTo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tv_content.append(ssTo);
		}
		
		SpannableString ss = new SpannableString(": ");
		ss.setSpan(new ForegroundColorSpan(userColor), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tv_content.append(ss);
		
		holder.tv_content.append(item.content);
		
		// Without LinkMovementMethod, the ClickableSpan names would not receive taps.
		holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		//4、监听器
		setChildListenter(holder, item, getGroup(groupPosition).comment_id);

        //5、间距
		int paddingLeft = holder.tv_content.getPaddingLeft();
		int paddingRight = holder.tv_content.getPaddingRight();
		int paddingBottom = padding10 / 2;
		int paddingTop = 0;
		
		if (childPosition == 0) {
			paddingTop = padding10;
		}
		if (isLastChild) {
			paddingBottom = padding10;
		}
		holder.tv_content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Clicking a reply opens reply input aimed at that reply's author, carrying the parent comment
	 * id and the reply id.
	 */
	private void setChildListenter(ChildHolder holder, final ReplyBean item, final String commentId) {
		holder.tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$2", "onClick",
						"onClick(Landroid/view/View;)V");
				long mis = SystemClock.elapsedRealtime();
				// A name span's onClick stamps sReplyPreClickMis, and the TextView's own click
				// follows. Returning within 200 ms stops that tap from also opening reply input,
				// and it also drops a second tap within 200 ms.
				if(mis - sReplyPreClickMis < 200) {//防止下面截获到子控件也会发布事件
					return;
				}
				
				sReplyPreClickMis = mis;
				EventBus.getDefault().post(new ReplyInputEvent(
						item.reply_from.user_id, 
						commentId, 
						item.reply_from.nickname, 
						item.reply_id));
			}
		});
	}
	
	/**
	 * Every listener is cleared first because holders are recycled; otherwise a row rebound to a
	 * comment without an author or sender would keep the previous comment's handlers.
	 */
	private void setCroupListener(GroupHolder holder, final CommentBean item, final boolean isSelf) {
		holder.ll_reply.setOnClickListener(null);
		holder.ll.setOnClickListener(null);
		holder.iv_dolover.setOnClickListener(null);
		holder.ll_favour.setOnClickListener(null);
		holder.aiv_portrait.setOnClickListener(null);
		if(item.author==null && item.from_user==null){
			return ;
		}
		
		// For authored comments, both the reply area and the whole row open reply input for the
		// comment itself, with no reply id.
		if(item.author!=null){
			holder.ll_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$3", "onClick",
							"onClick(Landroid/view/View;)V");
					EventBus.getDefault().post(new ReplyInputEvent(item.author.user_id, item.comment_id, item.author.nickname));
				}
			});
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$4", "onClick",
							"onClick(Landroid/view/View;)V");
					EventBus.getDefault().post(new ReplyInputEvent(item.author.user_id, item.comment_id, item.author.nickname));
				}
			});
			holder.iv_dolover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$5", "onClick",
							"onClick(Landroid/view/View;)V");
					// A logged-in non-author toggles the like directly and an author gets a toast.
					// A logged-out user who has not liked starts login with this comment saved;
					// the outcome is posted as LoginResultEvent with callback code 5.
					if (UserCenter.user() != null && !isSelf) {
						doCommentLove(UserCenter.user().ut, item);
					} else if(isSelf) {
						Toast.makeText(ctx, ctx.getResources().getString(R.string.praise_self), Toast.LENGTH_SHORT).show();
					} else if(!"true".equals(item.liked)) {
						currentBean = item;
						new MiGuLoginSDKHelper(ctx, false, new PostLoginResult() {
							@Override
							public void postLoginResultType(boolean b) {
								LoginResultEvent event = new LoginResultEvent(b);
								event.login_result_callback = 5;
								EventBus.getDefault().post(event);
							}
						});
					}
				}
			});
			holder.ll_favour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$6", "onClick",
							"onClick(Landroid/view/View;)V");
					if (UserCenter.user() != null && !isSelf) {
						doCommentLove(UserCenter.user().ut, item);
					} else if(isSelf) {
						Toast.makeText(ctx, ctx.getResources().getString(R.string.praise_self), Toast.LENGTH_SHORT).show();
					} else if(!"true".equals(item.liked)) {
						currentBean = item;
						new MiGuLoginSDKHelper(ctx, false, new PostLoginResult() {
							@Override
							public void postLoginResultType(boolean b) {
								LoginResultEvent event = new LoginResultEvent(b);
								event.login_result_callback = 5;
								EventBus.getDefault().post(event);
							}
						});
					}
				}
			});
			holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$7", "onClick",
							"onClick(Landroid/view/View;)V");
					// The cast requires the adapter's context to be a BasePluginFragmentActivity.
					WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME,PersonalHomepageAty.class);
					intent.putExtra("UserId", item.author.user_id);
					((BasePluginFragmentActivity)ctx).startPluginActivity(intent);
				}
			});
		}else{
			// A comment without an author is a gift, so only the portrait is clickable and it
			// opens the sender's homepage.
			holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/CommentAdapter$8", "onClick",
							"onClick(Landroid/view/View;)V");
					WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME,PersonalHomepageAty.class);
					intent.putExtra("UserId", item.from_user.user_id);
					((BasePluginFragmentActivity)ctx).startPluginActivity(intent);
				}
			});
		}
	}

	static class GroupHolder {

		RoundedImageView aiv_portrait;
		TextView tv_commentlist_content;
		AsyncImageView img_commentlist_img;
		TextView tv_user_nick;
		TextView tv_date;
		RelativeLayout ll;
		ViewGroup ll_favour;
		ImageView iv_dolover;
		TextView tv_favour_count;
		ViewGroup ll_reply;
		TextView tv_reply_count;
		ImageView iv_gender;
	}

	static class ChildHolder {
		TextView tv_content;
	}

	/**
	 * Static, so the 200 ms suppression window is shared by every adapter instance and every name
	 * span.
	 */
	private static long sReplyPreClickMis;
	/**
	 * Colours a nickname with the same blue as userColor, draws it without an underline, and opens
	 * that user's homepage on tap.
	 */
	private static class OnNameClickSpan extends ClickableSpan {
		private Context ctx;
		private int color;
		private String userId;
		public OnNameClickSpan(Context ctx, String userId) {
			this.ctx = ctx;
			color = ctx.getResources().getColor(R.color.main_color_blue2);
			this.userId = userId;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);//取消下划线
		}

		@Override
		public void onClick(View widget) {
			// Records the tap time before navigating so the enclosing reply row's click handler
			// can ignore this tap.
			sReplyPreClickMis = SystemClock.elapsedRealtime();
			VideoEngine.startPersonalHomepageAty(ctx, userId);
		}
	}
	
	/**
	 * Toggles the like immediately for a logged-in user without refreshing the screen.
	 */
	public void doCommentLove(String ut, CommentBean item) {
		doCommentLove(ut, item, false);
	}

	/**
	 * Finishes the like saved in currentBean after login and asks the screen to refresh; it does
	 * nothing when no like was saved.
	 */
	public void doCommentLove(String ut) {
		if(currentBean != null) {
			doCommentLove(ut, currentBean, true);
		}
	}

	/**
	 * Sends an unlike when liked is "true" and a like otherwise, using ut, the comment id and the
	 * current user's id; UserCenter.user() must be non-null here.
	 */
	public void doCommentLove(final String ut, final CommentBean item, final boolean needRefresh) {
		String url;
		if ("true".equals(item.liked)) {
			url = Url.HOSTNAME + Url.COMMENT_UNFAVOUR;
		} else {
			url = Url.HOSTNAME + Url.COMMENT_FAVOUR;
		}

		HttpManager.loadData("get",
				url,
				HttpManager.getLoveCommentParams(ut, item.comment_id, UserCenter.user().user_id),
				new OnRequestListener(){
					@Override
					public void loadDataSuccess(Object t) {
						BaseResponse bean = (BaseResponse)t;
						// Only status 0 changes the bean: like is parsed, moved by one and stored
						// back as a string, so "7" with liked "true" becomes "6" with liked
						// "false", and then the list redraws.
						if(bean.status==0){
							if ("true".equals(item.liked)) {
								item.like = "" + (Integer.parseInt(item.like) - 1);
								item.liked = "false";
								notifyDataSetChanged();
								CommonUnity.showToast(ctx, R.string.cancel_praise_success);
							} else {
								item.like = "" + (Integer.parseInt(item.like) + 1);
								item.liked = "true";
								notifyDataSetChanged();
								CommonUnity.showToast(ctx, R.string.praise_success);
							}
						}
						
						// Runs whatever the status, and requires the context to be a
						// VideoDetailsAty.
						if(needRefresh) {
							((VideoDetailsAty)ctx).doRefresh();
						}
					}
		
					@Override
					public void loadDataError(Throwable throwable) {
					    if(ctx!=null){
							// On failure liked has not changed, so it still tells whether an
							// unlike or a like failed.
							if ("true".equals(item.liked)) {
								CommonUnity.showToast(ctx, R.string.cancel_praise_failure);
							} else {
								CommonUnity.showToast(ctx, R.string.praise_failure);
							}
						}
					}
				},
		        BaseResponse.class);
	}
}
