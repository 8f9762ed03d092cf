/*
 * Live-stream chat or event message built from org.json objects, carrying text, sender nickname,
 * time, image, count and an int type code. The one-argument parser recognizes only plain chat
 * entries, while the two-argument form picks fields by a danmu_type of danmu, gift or activity.
 * listFromJson turns a danmu array into messages.
 */
package com.selnomex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDanMu {

	public static final int TYPE_DANMU_TEXT = 0;
	public static final int TYPE_DANMU_SYSTEM_TOAST = 1;
	public static final int TYPE_DANMU_SYSTEM_WELCOME = 2;
	public static final int TYPE_DANMU_GIFT = 3;
	public static final int TYPE_LIVE_GIFT = 4;
	public String text;
	public int type;
	public String nickname;
	public String abstime;
	public String imguri;
	public int num;
	
	public LiveDanMu(){
		
	}
	public LiveDanMu(String json_content){
		try {
			// Parse errors are swallowed, which leaves a message with null fields and type 0.
			this.fromJson(new JSONObject(json_content));
		} catch (Throwable e) {
		}
	}
	
	public LiveDanMu(int type, String content){
		this.type = type;
		this.text = content;
	}
	
	public LiveDanMu(JSONObject jobj){
		fromJson(jobj);
	}
	
	public LiveDanMu(JSONObject jobj,String danmu_type){
		fromJson(jobj,danmu_type);
	}

	public void fromJson(JSONObject danmuJson) {
		if (danmuJson == null) return;
		// Fields are filled only when the object itself has a danmu key; otherwise the message
		// stays unchanged.
		if (danmuJson.has("danmu")) {
			this.text = danmuJson.optString("text");
			this.abstime = danmuJson.optString("abstime");
			this.nickname = danmuJson.optString("nickname");
			this.type = TYPE_DANMU_TEXT;
		}
	}
	public void fromJson(JSONObject danmuJson,String danmu_type) {
		if (danmuJson == null) return;
		// danmu_type must be non-null. The checks ignore case, and a type that matches none of
		// them leaves the fields untouched.
		if(danmu_type.equalsIgnoreCase("danmu")){
			this.text = danmuJson.optString("text");
			this.abstime = danmuJson.optString("abstime");
			this.nickname = danmuJson.optString("nickname");
			this.type = TYPE_DANMU_TEXT;
		}
		if (danmu_type.equalsIgnoreCase("gift")) {
			this.text = danmuJson.optString("gift_name");
			this.nickname = danmuJson.optString("username");
			this.imguri = danmuJson.optString("gift_image");
			this.num = danmuJson.optInt("gift_num");
			this.type = TYPE_DANMU_GIFT;
		}
		if (danmu_type.equalsIgnoreCase("activity")) {
			this.text = danmuJson.optString("message");
			// Activity messages get the TYPE_LIVE_GIFT code, not a system type.
			this.type = TYPE_LIVE_GIFT;
		}

	}

	public static ArrayList<LiveDanMu> listFromJson(JSONObject jsonData) {
		if (jsonData == null) return null;
		if (jsonData.has("danmu")) {
			JSONArray danmuJson = jsonData.optJSONArray("danmu");
			if (danmuJson != null && danmuJson.length() > 0) {
				ArrayList<LiveDanMu> danMus = new ArrayList<LiveDanMu>(danmuJson.length());
				for (int index = 0; index < danmuJson.length(); index++) {
					// Each entry is read as a string and parsed again; an entry that is not valid
					// JSON still yields an empty message and is not dropped.
					danMus.add(new LiveDanMu(danmuJson.optString(index)));
				}
				return danMus;
			}
		}
		// Returns null, not an empty list, when danmu is missing or empty.
		return null;
	}
}
