/*
 * Feeds GameBean items, set through setGames, to an AdapterView, with the row layout chosen by the
 * flag passed to the constructor. FLAG_BIG_ICON rows use the inner GameHolder, which shows the
 * name, cover and mark and opens GameDetailVideoListAty on click. FLAG_NORMAL_ICON rows use
 * GameViewHoldler. Each holder is stored as its view's tag, so a recycled view is rebound rather
 * than inflated again. No method here changes flag after construction, so recycled views always
 * carry the holder type that getView expects.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.GameViewHoldler;
import com.selnomex.bean.GameBean;
import com.selnomex.ui.GameDetailVideoListAty;

import java.util.ArrayList;
import java.util.List;

public class GameHomeAdapter extends BaseAdapter {
    /**
     * 展示大图标
     */
    public static final int FLAG_BIG_ICON = 1;
    /**
     * 默认展示图标
     */
    public static final int FLAG_NORMAL_ICON = 2;

    private Context context = null;
    private int flag = FLAG_NORMAL_ICON;

    private ArrayList<GameBean> games = null;

    public GameHomeAdapter(Context context, int flag) {
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        // Zero rows until setGames supplies a list, so getItem is never reached without one.
        return null == games ? 0 : games.size();
    }

    @Override
    public GameBean getItem(int position) {
        // Not null-checked; it is only asked for positions below getCount.
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (flag) {
            case FLAG_BIG_ICON:
                GameHolder viewHolder;
                if (null == view) {
                    view = View.inflate(context, R.layout.item_grid_child_for_game_item, null);
                    viewHolder = new GameHolder(view);
                } else {
                    // The GameHolder constructor set this tag, so a reused view already has its
                    // holder.
                    viewHolder = (GameHolder) view.getTag();
                }
                GameBean game = getItem(position);
                viewHolder.update(game);
                break;
            case FLAG_NORMAL_ICON:
                GameViewHoldler holder;
                if(null == view) {
                    view = View.inflate(context, R.layout.item_game_sf_v, null);
                    holder = new GameViewHoldler(view);
                } else {
                    // GameViewHoldler is expected to have tagged the view the same way when it was
                    // first built.
                    holder = (GameViewHoldler) view.getTag();
                }
                GameBean game0 = getItem(position);
                holder.update(game0);

        }

        return view;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row.
     */
    public void setGames(ArrayList<GameBean> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    class GameHolder {

        RoundedImageView iv_game_cover;
        TextView tv_gamename;
        ImageView iv_mark_sdk;
        private View view;

        public GameHolder(View view) {
            super();
            this.view = view;
            iv_game_cover = (RoundedImageView) view
                    .findViewById(R.id.iv_game_cover);
            tv_gamename = (TextView) view.findViewById(R.id.tv_gamename);
            iv_mark_sdk = (ImageView) view.findViewById(R.id.iv_mark_sdk);
            // Tagging here is what lets getView find this holder again on a recycled view.
            view.setTag(this);
        }

        public void update(final GameBean item) {
            tv_gamename.setText(item.name);

            // Chooses big_icon or icon by the adapter's flag; both show the same default drawable
            // until the image loads.
            switch (flag) {
                case FLAG_BIG_ICON:
                    iv_game_cover.setAsyncCacheImage(item.big_icon,
                            R.drawable.ic_big_game_default);
                    break;
                case FLAG_NORMAL_ICON:
                    iv_game_cover.setAsyncCacheImage(item.icon,
                            R.drawable.ic_big_game_default);
                    break;

            }

            // Visibility is set in both cases, so a recycled row never keeps the previous game's
            // mark.
            iv_mark_sdk.setVisibility(item.isShowMark()?View.VISIBLE:View.GONE);

            // The listener is replaced on every bind, so it captures the game currently shown
            // rather than one from an earlier position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aview) {
                    List<Object> list = new ArrayList<>();
                    list.add(aview);
                    // The clicked view goes to MobileDispatcher.monitorListener with this
                    // listener's class and method descriptor before the game detail screen opens
                    // with the game's game_id and gameTagInternal.
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/GameHomeAdapter$GameHolder$1",
                            "onClick", "onClick(Landroid/view/View;)V");
                    GameDetailVideoListAty.startGameDetailVideoListAty(context, item.game_id, item.gameTagInternal);

                }
            });
        }
    }
}
