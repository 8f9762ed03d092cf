/*
 * Builds the message center list from one MessageCenterBean. It shows up to two summary rows
 * (operation first, then system), then a 10dp blank spacer row when both summaries and private
 * letters exist, then one row per letter. getCount recomputes sysCount, and getItemViewType,
 * getItem and getLetterRealPosition all read that field, so getCount must run after each setData
 * before positions are resolved. createConvertView inflates a holder row or builds the bare
 * spacer, and freshConvertView sends summary rows to updateSystemItem and letter rows to
 * updateLetterItem.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.MessageCenterBean;
import com.selnomex.bean.MessageCenterLetterBean;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心adapter
 * 
 */
public class MessageCenterAdapter extends BaseListAdapter {
	/**
	 * View type ids; the spacer is TYPE_NONE, and all values stay below COUNT_4_TYPE because
	 * getViewTypeCount returns 4.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_OPERATION = 1;
	public static final int TYPE_SYSTEM = 2;
	public static final int TYPE_LETTER = 3;
	public static final int COUNT_4_TYPE = 4;

	private MessageCenterBean messageCenter;
	private int dip10;
	private int shortWidth;
	private int longWidth;
	/**
	 * Number of summary rows shown (0 to 2); only getCount writes it.
	 */
	private int sysCount;

	public MessageCenterAdapter(Context ctx) {
		super(ctx);
		dip10 = AndroidUtils.dip2px(ctx, 10);
		// 两种icon
		shortWidth = AndroidUtils.dip2px(ctx, 16);
		longWidth = AndroidUtils.dip2px(ctx, 27);
	}

	public void setData(MessageCenterBean newMessageCenter) {
		messageCenter = newMessageCenter;
	}

	@Override
	public int getCount() {
		// Example: with operation and system present and 3 letters, sysCount is 2 and count is 6:
		// rows 0 and 1 are summaries, row 2 is the spacer, rows 3 to 5 are letters.
		int count = 0;
		sysCount = 0;
		if (messageCenter != null && messageCenter.hasMessage()) {
			// 最多显示2条系统消息,运营和系统消息
			if (messageCenter.operation != null) {
				sysCount++;
			}
			if (messageCenter.system != null) {
				sysCount++;
			}

			// 私信消息个数
			int letterCount;
			if (messageCenter.letters != null) {
				letterCount = messageCenter.letters.size();
			} else {
				letterCount = 0;
			}

			// 加上占位view
			if (letterCount > 0 && sysCount > 0) {
				count = sysCount + letterCount + 1;
			} else {
				count = sysCount + letterCount;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		switch (getItemViewType(position)) {
		case TYPE_OPERATION:
			object = messageCenter.operation;
			break;
		case TYPE_SYSTEM:
			object = messageCenter.system;
			break;
		case TYPE_LETTER:
			// The letter index is offset by the summaries plus the spacer; see
			// getLetterRealPosition.
			object = messageCenter.letters.get(getLetterRealPosition(position));
			break;
		}
		return object;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView;
		// The spacer is a plain 10dp-high view with no holder tag; freshConvertView has no
		// TYPE_NONE case, so the missing tag is never read.
		if (getItemViewType(position) == TYPE_NONE) {
			convertView = new View(ctx);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip10));
			// The spacer's click listener only reports the click to
			// MobileDispatcher.monitorListener.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageCenterAdapter$1", "onClick",
							"onClick(Landroid/view/View;)V");
				}
			});
		} else {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.item_message_center, null);

			holder.riv_portrait = (RoundedImageView) convertView
					.findViewById(R.id.aiv_portrait);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.v_new_tip = convertView.findViewById(R.id.v_new_tip);
			holder.tv_unread_count = (TextView) convertView
					.findViewById(R.id.tv_unread_count);

			convertView.setTag(holder);
		}

		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_OPERATION:// 没什么区别
		case TYPE_SYSTEM:
			updateSystemItem(position, convertView);
			break;
		case TYPE_LETTER:
			updateLetterItem(position, convertView);
			break;
		}
	}

	@Override
	public int getViewTypeCount() {
		return COUNT_4_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// The position equal to sysCount is the spacer, except when there are no summaries, where
		// position 0 is the first letter. Below sysCount, row 0 is the operation summary only if
		// operation exists; otherwise, with system only, row 0 is the system summary.
		if (position == sysCount && position != 0) {
			type = TYPE_NONE;
		} else if (position < sysCount) {
			if (position == 0 && messageCenter.operation != null) {
				type = TYPE_OPERATION;
			} else {
				type = TYPE_SYSTEM;
			}
		} else {
			type = TYPE_LETTER;
		}

		return type;
	}

	private void updateLetterItem(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.riv_portrait.setBorderWidth(R.dimen.common_riv_border_width);
		holder.v_new_tip.setVisibility(View.GONE);

		int realPosition = getLetterRealPosition(position);
		MessageCenterLetterBean bean = messageCenter.letters.get(realPosition);
		if (bean != null) {
			holder.riv_portrait.setAsyncCacheImage(bean.last_letter.getTarget().photo);
			holder.tv_title.setText(bean.last_letter.getTarget().nickname);
			holder.tv_des.setText(bean.last_letter.content);
			holder.tv_date.setText(Utility.getMessageDate4Show(bean.last_letter.create_at));
			if (bean.unreadCount <= 0) {
				holder.tv_unread_count.setVisibility(View.GONE);
			} else {
				holder.tv_unread_count.setVisibility(View.VISIBLE);
				// 根据未显示数字，设置未读消息数背景
				int width = shortWidth;
				if (bean.unreadCount > 9) {
					width = longWidth;
				}

				ViewGroup.LayoutParams params = holder.tv_unread_count.getLayoutParams();
				// New layout params are created only when the badge has none; otherwise just the
				// width is changed.
				if (params == null) {
					params = new ViewGroup.LayoutParams(width, shortWidth);
				} else {
					params.width = width;
				}
				holder.tv_unread_count.setLayoutParams(params);

				// 大于99显示99+
				String showCount;
				if (bean.unreadCount > 99) {
					showCount = "99+";
				} else {
					showCount = String.valueOf(bean.unreadCount);
				}
				holder.tv_unread_count.setText(showCount);
			}
		}
	}

	private int getLetterRealPosition(int position) {
		int sysCount4Show;
		// Example: sysCount 2 gives an offset of 3, so list position 3 maps to letters index 0;
		// with no summaries the offset is 0.
		if (sysCount > 0) {
			sysCount4Show = sysCount + 1;// 加上占位view
		} else {
			sysCount4Show = 0;
		}
		return position - sysCount4Show;
	}

	private void updateSystemItem(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Summary rows have no border and never show the numeric badge; they signal unread
		// messages with the new-tip dot instead.
		holder.riv_portrait.setBorderWidth(0.0F);
		holder.tv_unread_count.setVisibility(View.GONE);
		// These defaults describe the system summary; the operation branch overrides them.
		int portrait = R.drawable.ic_message_system;
		boolean isShowNew = false;
		int title = R.string._message_center_system_title;
		String des = null;
		double date = 0;

		// This is the same test as getItemViewType: row 0 is the operation summary only when
		// operation exists. Its description joins the operator's nickname with
		// Utility.getOperationDes of the last operation message.
		if (position == 0 && messageCenter.operation != null) {
			portrait = R.drawable.ic_message_operation;
			isShowNew = messageCenter.operation.unreadCount > 0;
			title = R.string._message_center_operation_title;
			des = messageCenter.operation.last.operator.nickname;
			des += Utility.getOperationDes(messageCenter.operation.last);
			date = messageCenter.operation.last.create_at;
		} else {
			// If system is null, des stays null and date stays 0, and both are still set on the
			// row.
			if (messageCenter.system != null) {
				isShowNew = messageCenter.system.unreadCount > 0;
				des = messageCenter.system.last.title;
				date = messageCenter.system.last.create_at;
			}
		}
		holder.riv_portrait.setImageResource(portrait);
		holder.v_new_tip.setVisibility(!isShowNew ? View.GONE : View.VISIBLE);
		holder.tv_title.setText(title);
		holder.tv_des.setText(des);
		holder.tv_date.setText(Utility.getMessageDate4Show(date));
	}

	static class ViewHolder {
		RoundedImageView riv_portrait;
		TextView tv_title;
		TextView tv_date;
		TextView tv_unread_count;
		TextView tv_des;
		View v_new_tip;
	}

}
