/*
 * Binds one video or live-stream cell of a grid: cover, title, view count, author and badges. It
 * also wires the taps that open the video, the live room or the author's page, or that fire a
 * delete callback. The delete button, game name, following mark and replay badge are null-checked
 * because a layout may omit them. update rebinds content only when the item reference changes, and
 * rebinds listeners when either the content or the delete mode changes, because the listeners
 * capture the item and read the delete mode when they are set.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.bean.BaseVideoItem;
import com.selnomex.bean.LiveItem;
import com.selnomex.bean.VideoBean;
import com.selnomex.engine.LiveEngine;
import com.selnomex.engine.VideoEngine;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.ConfirmDialog;
import com.velnerix.dynamicload.BasePluginFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoCellSmall {
    
    private View container;
    private AsyncImageView iv_cover;
    private TextView tv_describe;
    private TextView tv_author;
    private RoundedImageView aiv_portrait;
    private TextView tv_playcount;
    private ImageView iv_gender;
    private ImageButton ib_delete;
    /**
     * Delete mode: shows the delete button and, for non-live videos, wires it to the
     * OnDeleteClickListener.
     */
    private boolean needDelete = false ;
    
    private TextView tv_game_name;
    private TextView iv_replay;
    private boolean showGameName = false;
    private boolean showFollowing = false;
    private ImageView iv_following;

    /**
     * Receives the video whose delete button was tapped; live items never reach it.
     */
    public interface OnDeleteClickListener{
        public void onDeleteClick(VideoBean video);
    }
    
    /**
     * needDelete sets the initial delete-button visibility. A positive videoHeight fixes the cover
     * height, while 0 keeps the layout's own height.
     */
    public VideoCellSmall(View container, boolean needDelete, int videoHeight){
        this.needDelete = needDelete;
        this.container = container;
        this.iv_cover = (AsyncImageView) container.findViewById(R.id.iv_cover);
        this.tv_author = (TextView) container.findViewById(R.id.tv_author);
        this.tv_describe = (TextView) container.findViewById(R.id.tv_describe);
        this.aiv_portrait = (RoundedImageView) container.findViewById(R.id.aiv_portrait);
        this.tv_playcount = (TextView) container.findViewById(R.id.tv_playcount);
        this.iv_gender = (ImageView) container.findViewById(R.id.iv_gender);
        this.ib_delete = (ImageButton) container.findViewById(R.id.ib_delete);
        
        this.tv_game_name = (TextView) container.findViewById(R.id.tv_game_name);
        this.iv_following = (ImageView) container.findViewById(R.id.iv_following);
        this.iv_replay = (TextView) container.findViewById(R.id.iv_replay);
        
        this.iv_cover.setImageResource(R.drawable.ic_small_video_default);
        if(ib_delete != null){
            this.ib_delete.setVisibility(needDelete ? View.VISIBLE : View.GONE);
        }
        setVideoSize(0, videoHeight);
    }
    
    public VideoCellSmall(View container, int videoHeight){
        this(container, false, videoHeight);
    }
    
    public void setShowGameName(boolean show) {
        showGameName = show;
    }
    
    public void setShowFollowing(boolean show) {
        showFollowing = show;
    }
    
    private BaseVideoItem item;
    public void update(VideoBean bean){
        update(bean, needDelete);
    }
    
    /**
     * Only the height is applied, and only when it is positive: setVideoSize(0, 240) makes the
     * cover 240 px high, while setVideoSize(0, 0) leaves it unchanged.
     */
    public void setVideoSize(int videoWidth, int videoHeight){
        if(videoHeight > 0){
            ViewGroup.LayoutParams videoParams = iv_cover.getLayoutParams();
            videoParams.height = videoHeight;
            iv_cover.setLayoutParams(videoParams);
        }
    }
    
    /**
     * A null bean hides the cell but keeps its space in the row. A bean with the same reference
     * only re-evaluates the delete button and, when delete mode changes, the listeners, not
     * content.
     */
    public void update(BaseVideoItem bean, boolean needDelete){
        if(bean != null){
            container.setVisibility(View.VISIBLE);
            if(item == null || item != bean){
                item = bean;
                container.setVisibility(View.VISIBLE);
                this.tv_describe.setText( "" + bean.title);
                iv_cover.setAsyncCacheImage(bean.cover, R.drawable.ic_small_video_default);
                this.tv_playcount.setText( "" + bean.vv);
                int res = R.drawable.ic_playtimes;
                // Live items show a live-viewer icon beside the count; other items show a
                // play-count icon.
                if(bean.isLive()){
                    res = R.drawable.ic_live_count;
                }
                this.tv_playcount.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
                if(bean.author != null){
                    this.tv_author.setText(bean.author.nickname);
                    aiv_portrait.setAsyncCacheImage(bean.author.photo, R.drawable.thumbnail_video);
                    // Gender 2 picks the female icon, and any other value, including 0, picks the
                    // male icon. When author is null, the name, portrait and gender keep whatever
                    // the previous item left.
                    if (bean.author.gender == 2) {
                        iv_gender.setImageResource(R.drawable.ic_videocell_female);
                    } else {
                        iv_gender.setImageResource(R.drawable.ic_videocell_male);
                    }
                }
                if (iv_following != null) {
                    // The mark shows only when following is enabled. Live items also need
                    // from_following, so with showFollowing on, a live item not from following
                    // hides the mark while any non-live item shows it.
                    boolean isShow = showFollowing;
                    if(isShow && bean.isLive()){
                        isShow = ((LiveItem)bean).from_following;
                    }
                    iv_following.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
                if (tv_game_name != null) {
                    // Uses the needDelete argument, so delete mode hides the game name. When
                    // bean.game is null, the previous item's text stays in place.
                    tv_game_name.setVisibility((showGameName && !needDelete) ? View.VISIBLE: View.GONE);
                    if (showGameName && bean.game != null) {
                        tv_game_name.setText(bean.game.name);
                    }
                }
                
                if (iv_replay != null) {
                    iv_replay.setVisibility(StringUtils.isEmpty(bean.event_id) ? View.GONE : View.VISIBLE);
                    setReplayTitle(item);
                }
                setListener(bean);
            }
            // This runs after content binding, so any listeners set above used the old mode; a
            // mode change rebinds them so the delete button gains or loses its handler. For
            // example, passing the same bean with needDelete going from false to true only shows
            // and wires the button here.
            if(this.needDelete != needDelete){
                this.needDelete = needDelete;
                if(ib_delete != null){
                    ib_delete.setVisibility(needDelete ? View.VISIBLE : View.GONE);
                }
                setListener(bean);
            }
        }else{
            // INVISIBLE keeps the cell's space, so the cell keeps its place in the row.
            container.setVisibility(View.INVISIBLE);
        }
    }
    
    private void setReplayTitle(BaseVideoItem item) {
        if(item.isLive()){
            iv_replay.setText(R.string.living);
            iv_replay.setBackgroundResource(R.color.goldyellow);
        }else{
            iv_replay.setText(R.string.living_playback);
            iv_replay.setBackgroundResource(R.color.highturquoise);
        }
    }
    
    /**
     * Read when the delete button is tapped, so a listener set after binding still takes effect.
     */
    private OnDeleteClickListener deleteClickListener;
    public void setOnDeleteClickListener(OnDeleteClickListener l){
        deleteClickListener = l;
    }
    
    
    /**
     * Created on the first click of an overloaded live item and reused for later ones.
     */
    ConfirmDialog dialog ;
    /**
     * Non-live items must be VideoBean and live items must be LiveItem, since each branch casts to
     * that type.
     */
    private void setListener(final BaseVideoItem bean){
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/VideoCellSmall$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                Context context = container.getContext();
                if(!bean.isLive()){
                    VideoBean b = (VideoBean) bean;
                    VideoEngine.startVideoDetailAty(context, b.video_id, b.is_online);
                }else{
                    // Live rooms open only from a plugin activity context; from any other context
                    // the tap does nothing.
                    if(context instanceof BasePluginFragmentActivity){
                        LiveItem liveItem = (LiveItem) bean;
                        MgAgent.onEvent(context, "live_cover_clicked", 
                                liveItem == null ? "content is null" : liveItem.video_id + "/" + liveItem.author, 5);
                        // An overloaded room is not entered. Instead a notice with a single
                        // acknowledge button is shown, and touching outside it does not dismiss
                        // it.
                        if (liveItem.overload) {
                            if (dialog == null) {
                                dialog = new ConfirmDialog(context, true);
                            }
                            dialog.setMessage(context.getString(R.string._max_user)).setPositiveButton(R.string._know).setCanceledOnTouchOutside(false);
                            dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                                
                                @Override
                                public void onClick(ConfirmDialog noticeDialog, int which) {
                                }
                            });
                            dialog.show();
                        } else {
                            if (liveItem.author != null) {
                                // Copies the following flag onto the author before the author is
                                // handed to the live activity.
                                liveItem.author.is_followed = liveItem.from_following;
                            }
                            LiveEngine.startLiveActivity((BasePluginFragmentActivity) context,
                                    liveItem.liveEvent != null ? liveItem.liveEvent.event_id : "", liveItem.author);
                        }
                    }
                }
            }
        });
        // The handler is cleared for live items and outside delete mode, so a recycled cell does
        // not delete a previously bound video.
        if(!bean.isLive() && needDelete && ib_delete != null){
            final VideoBean b = (VideoBean) bean;
            this.ib_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/VideoCellSmall$2", "onClick",
                            "onClick(Landroid/view/View;)V");
                    if(deleteClickListener != null){
                        deleteClickListener.onDeleteClick(b);
                    }
                }
            });
        }else if(ib_delete != null){
            this.ib_delete.setOnClickListener(null);
        }
        
        this.aiv_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/VideoCellSmall$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                // With no author, an empty user id is passed.
                VideoEngine.startPersonalHomepageAty(aiv_portrait.getContext(), bean.author != null ? bean.author.user_id : "");
            }
        });
    }
}
