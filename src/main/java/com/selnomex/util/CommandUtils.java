package com.selnomex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvalix.gameplugin.activity.NewGamesActivity;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.ui.ELiteAty;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.LiveRoomAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.ui.TaskAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.ui.WebBrowserAty;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令工具类
 */
public class CommandUtils {

	public static final String SCHEME_HTTP = "http://";
	public static final String SCHEME_HTTPS = "https://";
	public static final String SCHEME_PLAYSDK = "playsdk://";
	private static final String PARAM_MIN_V = "min_v";
	private static final String PARAM_MAX_V = "max_v";
	private static final String PARAM_INTENT = "intent";

	public static final String ACTION_CHANNELS = "channels";
	public static final String ACTION_SUB_GAMES = "games";
	private static final String ACTION_SUB_NEW_GAME_LIST = "action_type_new_game_list";
	private static final String ACTION_GAME = "game";
	public static final String ACTION_VIDEOS = "videos";
	public static final String ACTION_SUB_ELITE = "elite";
	private static final String ACTION_VIDEO = "video";
	private static final String ACTION_VIDEO_LIVE = "video_live";
	private static final String ACTION_USER = "user";

	private static final String ACTION_MY_TASK = "my_task";
	private static final String ACTION_XINYOU = "xinyou";
	private static final String ACTION_WEB_TO_LOGIN = "webToLogin";

	private static final Pattern PLAYSDK_PATTERN = Pattern.compile("^playsdk://(.*?)/(.*?)(/(.*?)){0,1}$");

	private CommandUtils() {
	}

	/**
	 * 解析内部指令,只能处理内部指令
	 */
	private static WXIntent parseInternalCommand(String string) {
		WXIntent intent = null;
		if (!StringUtils.isEmpty(string) && string.startsWith(SCHEME_PLAYSDK)) {
			Matcher m = PLAYSDK_PATTERN.matcher(string);
			if (m.find()) {
				String action = m.group(1);
				String sub = m.group(2);
				// A missing tail becomes "", so the autoAction extras below are never null.
				String autoAction = m.group(4) == null ? "" : m.group(4);
				switch (action) {
				case ACTION_VIDEOS:
					// videos and channels yield an intent only for their one known sub value; any
					// other sub leaves intent null.
					if (ACTION_SUB_ELITE.equals(sub)) {
						intent = new WXIntent(
								SelnomexApplication.getLocaPackageName(),
								ELiteAty.class);
					}
					break;
				case ACTION_CHANNELS:
					if (ACTION_SUB_GAMES.equals(sub)) {
						intent = new WXIntent(
								SelnomexApplication.getLocaPackageName(),
								HomeAty.class);
						intent.putExtra("home_index", 2);
					}
					break;
				case ACTION_GAME:
					intent = new WXIntent(
							SelnomexApplication.getLocaPackageName(),
							GameDetailVideoListAty.class);
					intent.putExtra("videoItemID", sub);
					intent.putExtra("gameAutoAction", autoAction);
					break;
				case ACTION_VIDEO:
					intent = new WXIntent(
							SelnomexApplication.getLocaPackageName(),
							VideoDetailsAty.class);
					intent.putExtra("recordvideoId", sub);
					intent.putExtra("videoautoaction", autoAction);
					break;
				case ACTION_USER:
					intent = new WXIntent(
							SelnomexApplication.getLocaPackageName(),
							PersonalHomepageAty.class);
					intent.putExtra("UserId", sub);
					break;

				case ACTION_VIDEO_LIVE:
					intent = new WXIntent(SelnomexApplication.getLocaPackageName(), LiveRoomAty.class);
					intent.putExtra("eventid", sub);
					break;
				case ACTION_MY_TASK:
					intent = new WXIntent(SelnomexApplication.getLocaPackageName(), TaskAty.class);
					break;
				//新游试玩指令
				case ACTION_XINYOU:
					intent = new WXIntent(SelnomexApplication.getLocaPackageName(), NewGamesActivity.class);
					// sub is either the list marker or, in every other case, passed on whole as
					// the detail page's url.
					if(ACTION_SUB_NEW_GAME_LIST.equals(sub)){
						intent.putExtra("type", "newGameList");
					}else{
						intent.putExtra("type", "newGameDetail");
						intent.putExtra("url", sub);
					}
					break;
				case ACTION_WEB_TO_LOGIN:
					//任务中心-去登录
					intent = new WXIntent(SelnomexApplication.getLocaPackageName(), HomeAty.class);
					intent.putExtra("home_index", 5);
					// The login helper is only constructed; no reference to it is kept.
					new MiGuLoginSDKHelper(SelnomexApplication.getAppContext(), false,null);
					break;
				// An unrecognised action leaves intent null.
				default:
					// unknown command
					break;
				}
			}
		}
		return intent;
	}

	/**
	 * 通用指令解析
	 *
	 * 指令为空,直接返回null
	 * 指令以playsdk://开头,视为内部指令,按内部指令解析
	 * 指令为http/https开头,视为网页
	 * 其他,视为json格式指令,按json方式解析
	 */
	public static WXIntent parseCommand(String command) {
		WXIntent intent = null;
		if (TextUtils.isEmpty(command)) {
			intent = null;
		}else if (command.startsWith(SCHEME_PLAYSDK)) {
			intent = parseInternalCommand(command);
		} else if (command.toLowerCase().startsWith(SCHEME_HTTP) || command.toLowerCase().startsWith(SCHEME_HTTPS)) {
			Context context = SelnomexApplication.getAppContext();
			intent = WebBrowserAty.getLaunchIntent(context.getString(R.string.app_name), command, true);
		}else{
			try {
				JSONObject commandJson = new JSONObject(command);
				// This resolves to the private JSONObject overload; it is not a recursive call on
				// the string.
				intent = parseCommand(commandJson);
			} catch (JSONException e) {
			}
		}
		return intent;
	}

	/**
	 * json指令解析
	 */
	private static WXIntent parseCommand(JSONObject command) {
		if (command == null) {
			return null;
		}
		WXIntent intent = null;
		int currentVersion = AndroidUtils.getVersionCode(SelnomexApplication.getAppContext());
		// A missing bound defaults to the running version code, so it never excludes it. With
		// version 120, {"min_v":100} passes, while {"min_v":130} and {"max_v":110} both return
		// null.
		int minVersion = command.optInt(PARAM_MIN_V, currentVersion);
		int maxVersion = command.optInt(PARAM_MAX_V, currentVersion);
		if (currentVersion < minVersion || currentVersion > maxVersion) {
			// 版本不在区间内
			return intent;
		}
		// Any Throwable from parsing or wrapping leaves intent null.
		try {
			Intent intentTemp = Intent.parseUri(command.optString(PARAM_INTENT), Intent.URI_INTENT_SCHEME);
			// Clears any selector and strips the read and write URI grant flags from the parsed
			// intent before it is wrapped.
			intentTemp.setSelector(null);
			intentTemp.setFlags(intentTemp.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			intent = new WXIntent(intentTemp);
			// 设为本地packagename
			intent.setPluginPackage(SelnomexApplication.getLocaPackageName());
		} catch (Throwable e) {
		}

		return intent;
	}
}
