/*
 * Plain holder for a live event's share data; the constructor copies its nine arguments into
 * public fields, which stay mutable afterwards.
 */
package com.selnomex.share;

/**
 * 分享直播所需的数据, 由分享页从 Intent 中的 mgyy_* 字段构造
 */
public class LiveBean {
	public String mgyy_live_eventid;
	public String mgyy_live_eventname;
	public String mgyy_live_eventgameid;
	public String mgyy_live_eventshareurl;
	public String mgyy_live_eventshareimg;
	public String mgyy_live_eventnickname;
	public String mgyy_sharetitle;
	public String mgyy_userId;
	public String ut;

	/**
	 * Each argument maps, in order, onto the field declared in the same position above; nothing is
	 * checked, so null values are stored as given.
	 */
	public LiveBean(String eventId, String eventName, String eventGameId, String eventShareUrl, String eventShareImg,
			String eventNickname, String shareTitle, String userId, String ut) {
		this.mgyy_live_eventid = eventId;
		this.mgyy_live_eventname = eventName;
		this.mgyy_live_eventgameid = eventGameId;
		this.mgyy_live_eventshareurl = eventShareUrl;
		this.mgyy_live_eventshareimg = eventShareImg;
		this.mgyy_live_eventnickname = eventNickname;
		this.mgyy_sharetitle = shareTitle;
		this.mgyy_userId = userId;
		this.ut = ut;
	}
}
