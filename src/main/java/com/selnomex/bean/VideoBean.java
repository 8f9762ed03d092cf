/*
 * Describes one video, adding playback, count, sharing and gift fields to BaseVideoItem. It can be
 * built empty, from share parameters, from a VideoObject, or from a Parcel. The Parcel path writes
 * and reads inherited and own fields in one fixed order. tags is not part of that order, so a
 * rebuilt bean has tags null. getAll fetches VideoBean rows through listByCondition with every
 * condition argument null.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnomex.pojo.VideoObject;

import java.util.List;

/**
 * video object
 */
public class VideoBean extends BaseVideoItem implements Parcelable {
    public int duration;        // 该视频的总时间
    public int like;            // 视频的赞
    public double create_at;
    public String url;          // 该视频的url
    public String ratio;        // 该视频的长宽比
    public String is_favored;   // 是否已经被当前用户设置为收藏
    public String is_liked;     // 是否已经被当前用户设置点赞
    public int comment_count;   // 该视频的评论数量
    public int like_count;      // 被点赞次数
    public String share_url;    // 分享的URL
    public String share_title;  // 分享的标题
    public boolean is_online;
    public int gift_num;        // 收到礼物数量
    public int gift_count;        // 收到礼物

    /**
     * Package-private and not parceled, so it is lost when the bean crosses a Parcel.
     */
    List<GameTagBean> tags;

    public VideoBean() {
    }

    /**
     * videoTitle fills the display title while title fills share_title, so the two can differ.
     */
    public VideoBean(String videoId, String videoTitle, String imageUrl, String title, String share_url) {
        video_id = videoId;
        this.title = videoTitle;
        this.cover = imageUrl;
        this.share_title = title;
        this.share_url = share_url;
    }

    public VideoBean(VideoObject vo) {
        // A null VideoObject leaves every field at its default. Otherwise nullable numbers become
        // 0, and the flat author and game fields are wrapped in new UserBean and GameBean objects.
        if (vo != null) {
            video_id = vo.video_id;
            event_id = vo.event_id;
            title = vo.title;
            duration = vo.duration == null ? 0 : vo.duration;
            vv = vo.vv == null ? 0 : vo.vv;
            cover = vo.cover;
            like_count = vo.like_count == null ? 0 : vo.like_count;
            author = new UserBean();
            author.user_id = vo.author_id;
            author.nickname = vo.author_nickname;
            author.logo = vo.author_logo;
            author.gender = vo.author_gender == null ? 0 : vo.author_gender;
            game = new GameBean();
            game.game_id = vo.game_id;
            game.name = vo.gameName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(video_id);
        // author and game are nested Parcelables, read back with their own class loaders.
        dest.writeParcelable(author, 1);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeInt(vv);
        dest.writeInt(like);
        dest.writeDouble(create_at);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeParcelable(game, 1);
        dest.writeString(ratio);
        dest.writeString(is_favored);
        dest.writeString(is_liked);
        dest.writeInt(comment_count);
        dest.writeInt(like_count);
        dest.writeString(share_url);
        // is_online is sent as the string "true" or "false"; the reader compares it with "true",
        // so any other value becomes false.
        dest.writeString(is_online ? "true" : "false");
        dest.writeInt(gift_count);
        dest.writeInt(gift_num);
        dest.writeString(event_id);
        dest.writeString(share_title);
    }

    public static final Creator<VideoBean> CREATOR
            = new Creator<VideoBean>() {
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; event_id and share_title come last.
     */
    private VideoBean(Parcel in) {
        video_id = in.readString();
        author = in.readParcelable(UserBean.class.getClassLoader());
        title = in.readString();
        duration = in.readInt();
        vv = in.readInt();
        like = in.readInt();
        create_at = in.readDouble();
        url = in.readString();
        cover = in.readString();
        game = in.readParcelable(GameBean.class.getClassLoader());
        ratio = in.readString();
        is_favored = in.readString();
        is_liked = in.readString();
        comment_count = in.readInt();
        like_count = in.readInt();
        share_url = in.readString();
        is_online = in.readString().equals("true");
        gift_count = in.readInt();
        gift_num = in.readInt();
        event_id = in.readString();
        share_title = in.readString();
    }

    public static List<VideoBean> getAll() {
        return listByCondition(VideoBean.class, null, null, null);
    }

}
