/*
 * Binds at most four games to a RecyclerView, each row showing an icon, a name, an optional slogan
 * label and a mark icon, and opens the game's detail video list on tap. The adapter keeps the
 * caller's list by reference, so changes to that list appear only after the adapter is notified.
 * onCreateViewHolder inflates the row and finds its views once, and onBindViewHolder fills them
 * for a position.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.util.AndroidUtils;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessGameAdapter extends RecyclerView.Adapter<ChoicenessGameAdapter.PopularAnchorHolder> {
	private List<GameBean> mDataset;
	private int padding10;
	private int padding_5;

	public ChoicenessGameAdapter(Context ctx, List<GameBean> list) {
		padding_5=AndroidUtils.dip2px(ctx,-5);
		padding10=AndroidUtils.dip2px(ctx,10);

		mDataset = list;
	}

	@Override
	public PopularAnchorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Create a new view.
		View convertView = View.inflate(parent.getContext(), R.layout.item_choiceness_game, null);
		// Instantiate the View Holder
		PopularAnchorHolder holder = new PopularAnchorHolder(convertView);
		return holder;
	}

	/**
	 * An empty slogan hides the label with INVISIBLE so the row keeps its layout space, while the
	 * mark icon is removed with GONE when isShowMark is false.
	 */
	@Override
	public void onBindViewHolder(PopularAnchorHolder holder, int position) {
		final GameBean item = mDataset.get(position);
		holder.tv_author_name.setText("" + item.name);
		if(TextUtils.isEmpty(item.slogan)){
			holder.tv_game_label.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_game_label.setVisibility(View.VISIBLE);
			holder.tv_game_label.setText(item.slogan+"");
		}

		holder.riv_head_portrait.setAsyncCacheImage(item.icon,R.drawable.ic_game_default);
		holder.iv_mark_sdk.setVisibility(item.isShowMark()?View.VISIBLE:View.GONE);

		// The listener is replaced on every bind to capture the current item. It takes its context
		// from the clicked view, which must be a BasePluginFragmentActivity for the cast to
		// succeed.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ChoicenessGameAdapter$1", "onClick",
						"onClick(Landroid/view/View;)V");
				WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
				wxIntent.putExtra("videoItemID", item.game_id);
				Context ctx=v.getContext();
				((BasePluginFragmentActivity) ctx).startPluginActivity(wxIntent);
			}
		});
	}

	/**
	 * Caps the count at four: six games give 4 and three give 3, so only the first four positions
	 * are ever bound.
	 */
	@Override
	public int getItemCount() {
		return mDataset.size() <= 4 ? mDataset.size() : 4;
	}

	/**
	 * Looks up the row's four views once per holder, so binding does not search the layout again.
	 */
	static class PopularAnchorHolder extends RecyclerView.ViewHolder {
		public RoundedImageView riv_head_portrait;
		public TextView tv_author_name;
		public TextView tv_game_label;
		public ImageView iv_mark_sdk;
		public PopularAnchorHolder(View itemView) {
			super(itemView);
			riv_head_portrait = (RoundedImageView) itemView.findViewById(R.id.riv_head_portrait);
			tv_author_name = (TextView) itemView.findViewById(R.id.tv_author_name);
			tv_game_label = (TextView) itemView.findViewById(R.id.tv_game_label);
			iv_mark_sdk = (ImageView) itemView.findViewById(R.id.iv_mark_sdk);
		}
	}
}
