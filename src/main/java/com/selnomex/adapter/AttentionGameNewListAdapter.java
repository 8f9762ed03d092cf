/*
 * Renders the same GameBean rows as AttentionGameListAdapter but from the item_attention_game2
 * layout, which adds a second text line filled from the game's description. It overrides both view
 * methods and declares its own GameModelHolder, which hides the parent's nested class.
 * createConvertView stores this holder as the tag and freshConvertView casts it back, so the two
 * overrides must stay paired: the parent's freshConvertView would fail to cast these tags. Offline
 * games get a gray logo and a visible offline icon, and a tap starts the game's video list.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class AttentionGameNewListAdapter extends AttentionGameListAdapter {
    public AttentionGameNewListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createConvertView(final int position, ViewGroup parent) {
        GameModelHolder holder = new GameModelHolder();
        View convertView = View.inflate(ctx, R.layout.item_attention_game2, null);
        holder.img_game_logo = (RoundedImageView) convertView.findViewById(R.id.img_game_logo);
        holder.txt_game_name = (TextView) convertView.findViewById(R.id.txt_game_name);
        holder.txt_game_describe = (TextView) convertView.findViewById(R.id.txt_game_describe);
        holder.txt_game_describe1 = (TextView) convertView.findViewById(R.id.txt_game_describe1);
        holder.iv_mark_sdk = (ImageView) convertView.findViewById(R.id.iv_mark_sdk);
        // No cast here: ll is typed as View, so the rl view in this layout may be any view type.
        holder.ll = convertView.findViewById(R.id.rl);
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
        // Replaced on each bind so a reused row does not keep a listener holding the previous
        // item's is_online state.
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
                // Returns the result of ImageUitls.getGrayBitmap for offline games and the
                // received bitmap unchanged otherwise.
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
            // The GONE branch clears an offline icon left on a reused row by an earlier offline
            // game.
            holder.ic_offline.setVisibility(View.GONE);
        }
        holder.img_game_logo.setAsyncCacheImage(item.icon);
        holder.txt_game_name.setText(item.name);
        holder.txt_game_describe.setText(ctx.getString(R.string._game_item_video_count, item.video_count));
        // The extra line shows item.description as given; TextView shows a null value as empty
        // text.
        holder.txt_game_describe1.setText(item.description);
        // GONE, not INVISIBLE, so a hidden mark leaves no gap in the row.
        holder.iv_mark_sdk.setVisibility(item.isShowMark() ? View.VISIBLE : View.GONE);

        setListener(holder, item, position);

    }

    /**
     * A separate private copy of the parent's setListener; the parent's version is not reached for
     * these rows because freshConvertView is overridden here.
     */
    private void setListener(GameModelHolder holder, final GameBean item, int position) {
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the click to the monitoring agent
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/AttentionGameNewListAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Targets GameDetailVideoListAty under HomeAty.PACKAGE_NAME with game_id as the
                // videoItemID extra; the cast requires ctx to be a BasePluginFragmentActivity.
                WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
                intent.putExtra("videoItemID", item.game_id);
                ((BasePluginFragmentActivity) ctx).startPluginActivity(intent);
            }
        });
    }


    /**
     * Holds this layout's views, including txt_game_describe1, which the parent's holder lacks.
     */
    static class GameModelHolder {
        View ll;
        ImageView iv_mark_sdk;
        RoundedImageView img_game_logo;
        TextView txt_game_name, txt_game_describe, txt_game_describe1;
        ImageView ic_offline;
    }
}
