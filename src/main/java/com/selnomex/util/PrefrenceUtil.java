/*
 * Stores small values in SharedPreferences: refresh timestamps under the key constants below,
 * settings flags and strings, and arbitrary Serializable objects. Each accessor looks up its
 * preference file through the Context on every call. Objects are written with Java serialization
 * and Base64-encoded into a string entry; readObject reverses those steps. remove deletes one
 * entry from any named file. The timestamp methods take their key from the caller, so the reader
 * and the writer must use the same constant.
 */
package com.selnomex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import org.java_websocket.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Static accessors over two preference files: USER_PREFER holds the update-time keys and
 * Selnomex_Setting holds app settings. Every write uses commit(), which writes synchronously, so
 * callers on the main thread wait for disk I/O.
 */
public class PrefrenceUtil {
	
	private static final String USER_PREFER = "com.selnomex.user";
	private static final String Selnomex_Setting="com.selnomex.settings";
	private static SharedPreferences preference;
	//用户常用的存储 start

	public static final String HOME_CHANNEL_UPDATETIME = "home_channel_updatetime";
	public static final String VIDEO_CATEGORY_UPDATETIME = "video_category_updatetime";
	public static final String VIDEO_FEATURED_UPDATETIME = "video_featured_updatetime";
	public static final String VIDEO_POPULAR_UPDATETIME = "video_popular_updatetime";
	/**
	 * VIDEO_GAME_LIVE_REPLAY_UPDATETIME and VIDEO_GAME_UPDATETIME hold the same string, so both
	 * name one stored timestamp: setting either one changes what the other reads.
	 */
	public static final String VIDEO_GAME_LIVE_REPLAY_UPDATETIME = "video_game_updatetime";
	public static final String VIDEO_Dynamic_Recent_UPDATETIME = "video_dynamic_recent_updatetime";
	public static final String Video_Dynamic_Attention_UPDATETIME = "video_dynamic_attention_updatetime";
	public static final String VIDEO_GAME_UPDATETIME = "video_game_updatetime";
	public static final String VIDEO_RECENT_UPDATETIME = "video_recent_updatetime";
	public static final String LIVE_REPLAY = "live_replay_updatetime";
	public static final String GAME_LIST_UPDATETIME = "game_list_updatetime";
	public static final String CONTACTS_LIST_UPDATETIME = "contacts_list_updatetime";
	public static final String USER_VIDEO_PRAISE = "user_video_praise";
	public static final String Elite_List_UpdateTime = "elite_list_updatetime";
	public static final String VIDEO_POPULAR_GAME_UPDATETIME = "video_popular_game_updatetime";
	public static final String USER_HISTORY_LIST_UPDATETIME = "user_history_list_updatetime";
	public static final String USER_COLLECT_LIST_UPDATETIME = "user_collect_list_updatetime";
	public static final String USER_GAMEATTENTION_LIST_UPDATETIME = "user_gameattention_list_updatetime";//游戏关注列表
	public static final String VIDEO_ATTENTION_GAME_UPDATETIME = "video_attention_game_updatetime";//游戏关注的视频的列表；

	public static final String USER_SELF_LIST_UPDATETIME = "user_self_list_updatetime";
	public static final String PERSON_IDOL_LIST_UPDATETIME = "person_idol_list_updatetime";
	public static final String PERSON_FANS_LIST_UPDATETIME = "person_fans_list_updatetime";
	public static final String Dresser_LIST_UPDATETIME = "dresser_list_updatetime";
	public static final String Choiceness_List_UpdateTime = "choiceness_list_updatetime";
	public static final String Recomment_LIST_UPDATETIME = "recomment_list_updatetime";
	public static final String SEARCH_LIST_UPDATETIME = "search_list_updatetime";
	public static final String SEARCH_VIDEO_UPDATETIME = "search_video_updatetime";

	//用户常用的存储 end


	/**
	 * 获取上次更新时间
	 * @param context
	 * @param key
	 * @return
	 */
	public static Long getLastUpdateTime(Context context, String key){
		// A null context gives -1 instead of a timestamp.
		if(context == null)
			return -1L;
		SharedPreferences preference = context.getSharedPreferences(
				USER_PREFER, Context.MODE_PRIVATE);
		// An absent key gives the current time, so a list that was never refreshed looks as if it
		// had just been updated. That result can't be told apart from a value stored a moment ago.
		long LastMod = preference.getLong(key,
				System.currentTimeMillis());
		return LastMod;
	}
	
	/**
	 * 存储本次更新时间
	 * @param context
	 * @param key
	 */
	public static void setLastUpdateTime(Context context, String key){
		if(context == null)
			return;
		SharedPreferences preference = context.getSharedPreferences(
				USER_PREFER, Context.MODE_PRIVATE);
		// Stores the time of this call, not a time from the caller; a null context does nothing.
		preference.edit().putLong(key,
				System.currentTimeMillis()).commit();
	}

	//首次进入魔力真软件 标记位
	private static final String IsFirstUseSelnomex = "isFirstUseSelnomex";

	/**
	 * Defaults to true until setIsFirstUseSelnomex stores false.
	 */
	public static boolean getIsFirstUseSelnomex(Context context){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		return preference.getBoolean(IsFirstUseSelnomex, true);
	}

	public static void setIsFirstUseSelnomex(Context context, boolean isFirstUseSelnomex){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		preference.edit().putBoolean(IsFirstUseSelnomex, isFirstUseSelnomex).commit();
	}

	//游戏置顶的标记
	private static final String StickGameId = "stick_game_id";

	public static String getStickGameId(Context context){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		// Gives the empty string when no game id has been stored.
		return preference.getString(StickGameId, "");
	}

	public static void putStickGameId(Context context, String stickGameId){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		preference.edit().putString(StickGameId, stickGameId).commit();
	}


	//存取游戏更新 start
	private static final String verUrl = "updateVersionUrl";
	public static String getUpdateVersionUrl(Context context){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		return preference.getString(verUrl, "");
	}

	public static void putUpdateVersionUrl(Context context, String versionUrl){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		preference.edit().putString(verUrl, versionUrl).commit();
	}
	//存取游戏更新 end

	private static final String AutoPlayInWifi = "autoPlayInWifi";
	/**
	 * Auto-play on Wi-Fi counts as on until false is stored.
	 */
	public static boolean getAutoPlayInWifi(Context context){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		return preference.getBoolean(AutoPlayInWifi, true);
	}

	public static void putAutoPlayInWifi(Context context, boolean autoPlayInWifi){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		preference.edit().putBoolean(AutoPlayInWifi, autoPlayInWifi).commit();
	}

	private static final String NeedMobileNetworkToast = "needMobileNetworkToast";
	/**
	 * Both mobile-network toast flags default to true. The live flag has its own key, so each can
	 * be turned off separately.
	 */
	public static boolean getNeedMobileNetworkToast(Context context){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		return preference.getBoolean(NeedMobileNetworkToast, true);
	}

	public static void putNeedMobileNetworkToast(Context context, boolean needMobileNetworkToast){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		preference.edit().putBoolean(NeedMobileNetworkToast, needMobileNetworkToast).commit();
	}

	private static final String NeedMobileNetworkToast_Live = "needMobileNetworkToast_live";
	public static boolean getNeedMobileNetworkToast_Live(Context context){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		return preference.getBoolean(NeedMobileNetworkToast_Live, true);
	}

	public static void putNeedMobileNetworkToast_Live(Context context, boolean needMobileNetworkToast_Live){
		SharedPreferences preference = context.getSharedPreferences(Selnomex_Setting, Context.MODE_PRIVATE);
		preference.edit().putBoolean(NeedMobileNetworkToast_Live, needMobileNetworkToast_Live).commit();
	}


	//要存 对象

	/**
	 * 保存一个自定义对象
	 * @param context
	 * @param sharedPrefName
	 * @param keyName
	 * @param object
	 */
	public static void saveObject(Context context, String sharedPrefName, String keyName, Serializable object){

		// The caller names the preference file, so objects can live outside the two files above.
		// Pass the same file name to readObject and remove.
		SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// Writes the whole object graph. A field that can't be serialized throws
			// NotSerializableException, which is an IOException and is caught below, so nothing is
			// stored and any earlier value stays.
			oos.writeObject(object);
			// SharedPreferences keeps strings, not byte arrays, so the serialized bytes are stored
			// as Base64 text.
			String objectBase64 = new String(Base64.encodeBytes(baos.toByteArray()));
			Editor editor = preferences.edit();
			editor.putString(keyName, objectBase64);
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			Utility.closeSafely(oos);
			Utility.closeSafely(baos);
		}

	}

	/**
	 * 获取一个object对象
	 * @param context
	 * @param sharedPrefName
	 * @param keyName
	 * @return
	 */
	public static Serializable readObject(Context context, String sharedPrefName, String keyName){

		SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		Serializable object = null;
		// An absent key gives the empty string, which skips decoding and returns null.
		String strObj = preferences.getString(keyName, "");
		if(!TextUtils.isEmpty(strObj)){
			ByteArrayInputStream basis = null;
			ObjectInputStream ois = null;
			try {
				byte[] bytes = Base64.decode(strObj.getBytes());
				basis = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(basis);
				// Any failure, such as bad Base64, corrupt bytes or a class that no longer matches
				// the stored data, is swallowed and gives null, the same result as a missing key.
				return (Serializable)ois.readObject();
			} catch (Exception e) {

			}finally{
				Utility.closeSafely(ois);
				Utility.closeSafely(basis);
			}
		}

		return object;
	}

	/**
	 * Deletes one key from the named file and commits synchronously; removing a key that isn't
	 * there leaves the stored data as it was.
	 */
	public static void remove(Context context,String fileName,String key){
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.remove(key);
		editor.commit();
	}

}
