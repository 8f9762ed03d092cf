/*
 * Binds a list of GameBean items to rows that show a game's logo, name, video count and an
 * optional mark, and hands a tap on a row to a plugin activity for that game. createConvertView
 * inflates item_attention_game and caches its child views in a GameModelHolder stored as the
 * view's tag. freshConvertView reads that tag back, fills the views from the item at the position,
 * then attaches the click handler through setListener. Games whose is_online is false get a gray
 * logo and a visible offline icon.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.util.ImageUitls;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class AttentionGameListAdapter extends BaseListAdapter<GameBean> {


    public AttentionGameListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createConvertView(final int position, ViewGroup parent) {
        // Caches the looked-up child views so a rebind skips findViewById; freshConvertView casts
        // the tag to exactly this holder type, so views it receives must come from this method.
        GameModelHolder holder = new GameModelHolder();
        View convertView = View.inflate(ctx, R.layout.item_attention_game, null);
        holder.img_game_logo = (RoundedImageView) convertView.findViewById(R.id.img_game_logo);
        holder.txt_game_name = (TextView) convertView.findViewById(R.id.txt_game_name);
        holder.txt_game_describe = (TextView) convertView.findViewById(R.id.txt_game_describe);
        holder.iv_mark_sdk = (ImageView) convertView.findViewById(R.id.iv_mark_sdk);
        holder.ll = (LinearLayout) convertView.findViewById(R.id.rl);
        holder.ic_offline = (ImageView) convertView.findViewById(R.id.ic_offline);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 要显示的数据和要进行的逻辑操作，如点击
     */
    @Override
    protected void freshConvertView(final int position, View convertView, ViewGroup parent) {
        GameModelHolder holder = (GameModelHolder) convertView.getTag();

        final GameBean item = getItem(position);
        // Set anew on every bind, because a reused row would otherwise keep the listener of its
        // previous item and gray or keep the logo by that item's is_online flag.
        holder.img_game_logo.setImageListener(new AsyncImageView.ImageListener() {
            @Override
            public void onImageRemotePre(String url, int position) {

            }

            @Override
            public void onImageRemoteProgressUpdate(String url, int position) {
            }


            @Override
            public void onImageRemoteCompleted(String url, boolean donDelay) {

            }

            @Override
            public void onImageLocalPre(String url) {

            }

            @Override
            public Bitmap onImageLocalBitmap(String url, Bitmap bitmap) {
                // Only this callback does work: for an offline game it returns the result of
                // ImageUitls.getGrayBitmap in place of the bitmap it was given.
                if (!item.is_online) {//游戏下线后游戏logo变灰
                    return ImageUitls.getGrayBitmap(bitmap);
                } else {
                    return bitmap;
                }
            }

            @Override
            public void onImageLocalCompleted(String url, boolean animated) {

            }
        });
        //游戏下线后，游戏名称右下角添加图片，以示区别
        if (!item.is_online) {
            holder.ic_offline.setVisibility(View.VISIBLE);
        } else {
            // Resetting to GONE matters because rows are reused; without it an online game could
            // show an offline icon left by an earlier item.
            holder.ic_offline.setVisibility(View.GONE);
        }
        holder.img_game_logo.setAsyncCacheImage(item.icon);
        holder.txt_game_name.setText(item.name);
        // Fills the _game_item_video_count format string with the item's video_count.
        holder.txt_game_describe.setText(ctx.getString(R.string._game_item_video_count, item.video_count));
        // isShowMark decides the mark; GONE rather than INVISIBLE, so a hidden mark takes no space
        // in the row.
        holder.iv_mark_sdk.setVisibility(item.isShowMark() ? View.VISIBLE : View.GONE);

        setListener(holder, item, position);

    }

    private void setListener(GameModelHolder holder, final GameBean item, int position) {
        // Bound to the row container, replacing any handler from a previous bind, and captures the
        // current item so a tap acts on that game.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the click to the monitoring agent
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/AttentionGameListAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Targets GameDetailVideoListAty under HomeAty.PACKAGE_NAME with the game's
                // game_id as the videoItemID extra and starts it through startPluginActivity; ctx
                // must be a BasePluginFragmentActivity, otherwise the cast throws
                // ClassCastException.
                WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
                intent.putExtra("videoItemID", item.game_id);
                ((BasePluginFragmentActivity) ctx).startPluginActivity(intent);
            }
        });
    }


    static class GameModelHolder {
        LinearLayout ll;
        ImageView iv_mark_sdk;
        RoundedImageView img_game_logo;
        TextView txt_game_name, txt_game_describe;
        ImageView ic_offline;
    }
}
