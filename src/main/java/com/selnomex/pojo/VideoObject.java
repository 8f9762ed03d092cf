/*
 * Defines a row of the video_record table, keyed by video_id, that records a played video with its
 * game, author and viewing details. Rows are built from explicit values or from a VideoBean, and
 * the static helpers read them back through listByCondition and getCountOf.
 */
package com.selnomex.pojo;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideoBean;
import com.selnomex.pojo.annotation.SRTable;

import java.util.Date;
import java.util.List;

/**
 * @desc 视频播放记录的表
 * 
 */
@SRTable(name = "video_record", primaryKey = "video_id")
public class VideoObject extends SRObject {

	public String cover;// 缩略图
	public String gameName;
	public String video_id;// 视频id
	public String event_id;// 视屏所属活动id
	public String title; // 标题
	public Integer duration; // 时长
	public Integer vv; // 播放数
	public java.util.Date lastReadTime;// 该视频最後读取时间
	public String game_id;
	public Integer like_count;//喜欢数
	public String author_logo;
	public String author_nickname;
	public Integer author_gender;
	public String author_id;
	public String user_id;

	public VideoObject() {

	}

	/**
	 * The int arguments are boxed into the Integer fields, so rows made here never hold null for
	 * duration, vv, like_count or author_gender.
	 */
	public VideoObject(String gameName, String video_id, String event_id,
			String title,
			int duration, int vv, String cover, java.util.Date lastReadTime,
			String game_id,int like_count,String author_logo,String author_nickname,int author_gender,String author_id,String user_id) {
		this.gameName = gameName;
		this.video_id = video_id;
		this.event_id = event_id;

		this.title = title;
		this.duration = duration;
		this.vv = vv;
		this.cover = cover;
		this.lastReadTime = lastReadTime;
		this.game_id = game_id;
		this.like_count = like_count;
		this.author_logo = author_logo;
		this.author_nickname = author_nickname;
		this.author_gender = author_gender;
		this.author_id = author_id;
		this.user_id  = user_id;
	}

	/**
	 * vb.game and vb.author are both dereferenced, so they must be non-null; lastReadTime is not
	 * set here and stays null.
	 */
	public VideoObject(VideoBean vb) {
		this.gameName = vb.game.name;
		this.video_id = vb.video_id;
		this.event_id = vb.event_id;

		this.title = vb.title;
		this.duration = vb.duration;
		this.vv = vb.vv;
		this.cover = vb.cover;
		this.game_id = vb.game.game_id;
		this.like_count = vb.like_count;
		this.author_logo = vb.author.logo;
		this.author_nickname = vb.author.nickname;
		this.author_gender = vb.author.gender;
		this.author_id = vb.author.user_id;
		// Tags the record with the logged-in user's id, or with an empty string when no one is
		// logged in.
		this.user_id = UserCenter.isLogin() ? UserCenter.getUserInfoFromSD().user_id : "";
	}

	/**
	 * Passes user_id as the condition and orders by lastReadTime descending, so the most recently
	 * read videos come first.
	 */
	public static List<VideoObject> getAll(String user_id) {
		return listByCondition(VideoObject.class, user_id,
				"lastReadTime DESC", null);
	}

	public static int getCount() {
		return getCountOf(VideoObject.class, null);
	}
}
