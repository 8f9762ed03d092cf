/*
 * Binds a feed of VideoBean posts: author portrait and nickname, game name, publish time, title,
 * counts, duration, play count, and a cover that starts inline playback through the shared
 * PlayerHelper instance. Row and comment taps open the video details screen, and portrait taps
 * open the author's homepage. A praise tap toggles the like on the server; when no one is logged
 * in, it instead stores the item and holder and starts the MiGu login, which posts its result as a
 * LoginResultEvent tagged 12. callbackSubmitFavour later sends the like for that stored pair. Each
 * cover click also saves a VideoObject for the video through insertOrUpdate.
 */
package com.selnomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.pojo.VideoObject;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.widget.util.ListenerEx;
import com.selnomex.widget.video.util.PlayerHelper;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.MagicsdkManager;
import com.velnerix.dynamicload.internal.WXIntent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态页面
 *
 */
public class DynamicAdapter extends BaseListAdapter<VideoBean> {
    String regex_ratio = "^(\\d+)[(×|x|X|*)](\\d+)$";
    Pattern p = Pattern.compile(regex_ratio);
    /**
     * Letters outside A–Z and a–z are not pattern letters in SimpleDateFormat, so the Chinese
     * prefix and the spaces are printed as-is before the date and time.
     */
    SimpleDateFormat df = new SimpleDateFormat("发布于  yyyy-MM-dd HH:mm");

    public DynamicAdapter(Context ctx) {
        super(ctx);
    }

    int videoWidth;
    int videoHeight;

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        // Each new row view gets a holder with its child views, stored in the view tag for
        // freshConvertView to read back.
        AttentionUpdateHolder holder = new AttentionUpdateHolder();
        View view = View.inflate(ctx, R.layout.item_attention_dynamic, null);
        holder.aiv_portrait = (RoundedImageView) view
                .findViewById(R.id.aiv_portrait);
        holder.tv_nick = (TextView) view.findViewById(R.id.tv_nick);
        holder.tv_belonggame = (TextView) view.findViewById(R.id.tv_belonggame);
        holder.tv_createtime = (TextView) view.findViewById(R.id.tv_createtime);
        holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        holder.tv_praise_count = (TextView) view
                .findViewById(R.id.tv_praise_count);
        holder.tv_comment_count = (TextView) view
                .findViewById(R.id.tv_comment_count);
        holder.tv_to_sharing = (TextView) view.findViewById(R.id.tv_to_sharing);
        holder.iv_controller_playstate = (ImageView) view
                .findViewById(R.id.iv_controller_playstate);
        holder.aiv_video_cover = (AsyncImageView) view
                .findViewById(R.id.aiv_video_cover);
        holder.rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        holder.rl_video_container = (RelativeLayout) view
                .findViewById(R.id.rl_video_container);
        holder.rl_video_info = (RelativeLayout) view
                .findViewById(R.id.rl_video_info);
        holder.tv_duration = (TextView) view.findViewById(R.id.tv_duration);
        holder.tv_playcount = (TextView) view.findViewById(R.id.tv_playcount);

        holder.ll_comment_count = (LinearLayout) view
                .findViewById(R.id.ll_comment_count);
        holder.ll_praise_count = (LinearLayout) view
                .findViewById(R.id.ll_praise_count);
        holder.ll_to_sharing = (LinearLayout) view
                .findViewById(R.id.ll_to_sharing);

        // Default cover shown until a bind loads the real one.
        holder.aiv_video_cover.setImageResource(R.drawable.ic_big_video_default);

        view.setTag(holder);
        return view;
    }

    static class AttentionUpdateHolder {

        TextView tv_describe;
        RoundedImageView aiv_portrait;
        TextView tv_nick;
        TextView tv_belonggame;
        TextView tv_createtime;
        TextView tv_praise_count;
        TextView tv_comment_count;
        TextView tv_to_sharing;
        ImageView iv_controller_playstate;
        AsyncImageView aiv_video_cover;
        RelativeLayout rl_video;
        RelativeLayout rl_video_container;
        RelativeLayout rl_video_info;
        TextView tv_duration;
        TextView tv_playcount;

        LinearLayout ll_praise_count;
        LinearLayout ll_comment_count;
        LinearLayout ll_to_sharing;

    }

    /**
     * Formats whole seconds as [h:]mm:ss, adding the hour part only from 3600 up and leaving it
     * unpadded. For example, 3725 gives h = 1 with 125 left over, so "1:02:05", while 59 gives
     * "00:59".
     */
    private String sec2Str(int sec) {
        String hourStr = "";
        if (sec >= 3600) {
            int h = sec / 3600;
            hourStr = h + ":";
            sec %= 3600;
        }
        String minStr = String.format("%02d:", sec / 60);
        String secStr = String.format("%02d", sec % 60);
        String durationStr = hourStr + minStr + secStr;

        return durationStr;
    }

    @Override
    protected void freshConvertView(final int position, View view, ViewGroup parent) {
        final AttentionUpdateHolder holder = (AttentionUpdateHolder) view.getTag();
        final VideoBean item = getItem(position);
        if (item.author!=null) {
            holder.aiv_portrait.setAsyncCacheImage(item.author.photo, R.drawable.ic_default_head);
            holder.tv_nick.setText(item.author.nickname);
        }
        if (item.game!=null) {
            holder.tv_belonggame.setText(item.game.name);
        }
        // create_at is in seconds; multiplying by 1e3 gives the milliseconds Date expects, so
        // 1500000000 becomes 1500000000000.
        holder.tv_createtime.setText(df.format(new Date((long) (item.create_at * 1e3))));
        holder.tv_describe.setText(item.title);
        holder.tv_comment_count.setText(item.comment_count + "");
        holder.tv_praise_count.setText(item.like_count+"");

        holder.tv_to_sharing.setText("分享");
        initShareBtn(item, holder);

        // is_liked is a string: only the exact value "true" marks the praise as selected, and null
        // or any other value does not.
        if ("true".equals(item.is_liked)) {
            holder.tv_praise_count.setSelected(true);
        } else {
            holder.tv_praise_count.setSelected(false);
        }

        // Concatenating with an empty string turns a null cover into the text "null" instead of
        // passing null.
        holder.aiv_video_cover.setAsyncCacheImage(item.cover + "", R.drawable.ic_big_video_default);
        holder.tv_duration.setText(sec2Str(item.duration));
        holder.tv_playcount.setText(item.vv + "");
        // A row tap opens the details screen as a plugin activity, passing video_id and is_online;
        // ctx must be a BasePluginFragmentActivity for the cast.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/DynamicAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, VideoDetailsAty.class);
                intent.putExtra("recordvideoId", item.video_id);
                intent.putExtra("videoisonline", item.is_online);
                ((BasePluginFragmentActivity) ctx).startPluginActivity(intent);
            }
        });
        holder.ll_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/DynamicAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Reuses the row's own click handler, so tapping the comment area opens the same
                // details screen.
                view.performClick();
            }
        });
        holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/DynamicAdapter$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Without an author there is no user id to open, so the tap does nothing.
                if (item.author!=null) {
                    WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME,
                            PersonalHomepageAty.class);
                    intent.putExtra("UserId",
                            item.author.user_id);
                    ((BasePluginFragmentActivity) ctx).startPluginActivity(intent);
                }
            }
        });
        holder.ll_praise_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/DynamicAdapter$4", "onClick",
                        "onClick(Landroid/view/View;)V");
                // When no one is logged in, the item and holder are stored in the fields that
                // callbackSubmitFavour reads, and the login result leaves only as an event with
                // callback id 12.
                if (!UserCenter.isLogin()) {
                    currentVideoBean = item;
                    mCurrentHolder = holder;
                    new MiGuLoginSDKHelper(ctx,
                            false, new PostLoginResult() {

                        @Override
                        public void postLoginResultType(
                                boolean loginMiGuSuccess) {
                            LoginResultEvent event = new LoginResultEvent(loginMiGuSuccess);
                            event.login_result_callback = 12;
                            EventBus.getDefault().post(event);
                        }
                    });
                } else {
                    // Logged in but not bound: the binding flow starts instead, and no like is
                    // sent.
                    if (UserCenter.isBinding()) {
                        doLike(item, holder);
                    } else {
                        UserCenter.toBinding((BasePluginFragmentActivity) ctx);
                    }
                }

            }
        });
        // The cell pairs this position with its video views. The cell and the item go into the
        // tags of the portrait, the play-state icon and the cover, and the cover click reads both
        // back.
        PlayerHelper.VideoLayoutGroupCell videoLayoutGroupCell = PlayerHelper.getInstance(ctx).new VideoLayoutGroupCell(position,
                holder.rl_video_info, holder.iv_controller_playstate,
                holder.aiv_video_cover, holder.rl_video_container);
        Object[] objects = {item, videoLayoutGroupCell};
        holder.aiv_portrait.setTag(objects);
        holder.iv_controller_playstate.setTag(objects);
        holder.aiv_video_cover.setTag(objects);

        // 处理每项复用的问题
        PlayerHelper.VideoLayoutGroupCell playingVideoCell = PlayerHelper.getInstance(ctx).getmVideoLayoutGroupCell();
        if (playingVideoCell != null) {
            // The empty-string prefix turns a null url into "null", so the comparison never
            // throws. When it matches the URL of the cell PlayerHelper currently holds,
            // PlayerHelper.clear() is called while this row is rebound.
            if (("" + item.url).equals(playingVideoCell.mVideoUrl)) {

                PlayerHelper.getInstance(ctx).clear();
            }
        }

        holder.aiv_video_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/DynamicAdapter$5", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Item and cell come from the tag set during the latest bind of this view, not
                // from the variables captured above.
                Object[] tag = (Object[]) v.getTag();
                VideoBean item = (VideoBean) tag[0];

                // Playback starts for any item; the constructor below falls back to empty game
                // fields when the item has no game.
                if (tag != null && item != null) {
                    PlayerHelper.getInstance(ctx).initVideoView(item, (PlayerHelper.VideoLayoutGroupCell) tag[1]);
                    // The saved VideoObject is stamped with the current time and the logged-in
                    // user's id, or an empty id when no one is logged in; missing author fields
                    // become empty strings and gender 0.
                    new VideoObject(item.game != null ? item.game.name : "", item.video_id, item.event_id,
                            item.title, item.duration, item.vv, item.cover,
                            new Date(), item.game != null ? item.game.game_id : "", item.like_count, item.author != null ? item.author.photo : "",
                            item.author != null ? item.author.nickname : "", item.author != null ? item.author.gender : 0, item.author != null ? item.author.user_id : "", UserCenter.isLogin() ? UserCenter.getUserInfoFromSD().user_id : "").insertOrUpdate();
                }
            }
        });

    }

    private void initShareBtn(final VideoBean videoBean, final AttentionUpdateHolder holder) {

        // Looks up the two SDK classes by name through MagicsdkManager. A null result means that
        // SDK is absent, and each flag passed to ListenerEx below says which one is present.
        Class<?> clazzQQ = MagicsdkManager.getInstance(ctx).getClassByNameFromHost("com.tencent.connect.common.AssistActivity");
        Class<?> clazzWX = MagicsdkManager.getInstance(ctx).getClassByNameFromHost("com.tencent.mm.sdk.openapi.IWXAPI");
        if (clazzQQ == null && clazzWX == null) //都不集成时,隐藏分享
            holder.tv_to_sharing.setVisibility(View.GONE);
        else {
            holder.tv_to_sharing.setVisibility(View.VISIBLE);
            // ctx must be an Activity for this cast; the listener goes on the whole share area,
            // not just the text.
            ListenerEx listenerEx = new ListenerEx((Activity) ctx, clazzQQ != null, clazzWX != null, false);
            holder.ll_to_sharing.setOnClickListener(listenerEx.createSharingButtonListener(videoBean));
        }
    }



    private void doLike(final VideoBean item,
                        final AttentionUpdateHolder holder) {
        String url;
        // The endpoint follows the current state: a liked video sends an unlike request, and
        // anything else sends a like request.
        if ("true".equals(item.is_liked)) {
            url = Url.HOSTNAME + "user/opt/unlike-video";
        } else {
            url = Url.HOSTNAME + "user/opt/like-video";
        }

        // Sent as a GET carrying the user's ut, the video id and the user id; UserCenter.user()
        // must be non-null here.
        HttpManager.loadData(
                "get",
                url,
                HttpManager.getSubmitFavourParams(
                        UserCenter.user().ut,
                        item.video_id,
                        UserCenter.user().user_id), new OnRequestListener() {

                    @Override
                    public void loadDataSuccess(Object t) {
                        // Status 0 means the request was accepted. Only then is is_liked flipped
                        // and like_count moved by one, so 10 unliked becomes 11 liked, and the
                        // praise view is redrawn from the new state.
                        if (((BaseResponse) t).status == 0) {
                            if ("true".equals(item.is_liked)) {
                                item.is_liked = "false";
                                item.like_count--;
                            } else {
                                item.is_liked = "true";
                                item.like_count++;
                            }

                            if ("true".equals(item.is_liked)) {
                                holder.tv_praise_count.setSelected(true);
                            } else {
                                holder.tv_praise_count.setSelected(false);
                            }
                            holder.tv_praise_count.setText(item.like_count
                                    + "");
                        } else {
                            // Any other status shows the server's errmsg and leaves the local
                            // state untouched.
                            Toast.makeText(ctx,
                                    ((BaseResponse) t).errmsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void loadDataError(Throwable ex) {
                        // The state was not changed, so a still-liked item means the unlike
                        // failed, and the message says so.
                        if ("true".equals(item.is_liked)) {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.cancel_praise_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.praise_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, BaseResponse.class);
    }


    /**
     * Pair recorded by a praise tap that needed login; both stay null until such a tap.
     */
    private VideoBean currentVideoBean;
    private AttentionUpdateHolder mCurrentHolder;

    public void callbackSubmitFavour() {
        // Does nothing unless both are set. The pair is not cleared afterwards, so each call sends
        // another toggle for the same item.
        if (currentVideoBean != null && mCurrentHolder != null) {
            doLike(currentVideoBean, mCurrentHolder);
        }
    }

}
