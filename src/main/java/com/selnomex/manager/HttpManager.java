/*
 * Builds request parameter sets and sends HTTP requests and downloads through the shared OkHttp
 * instance. Callers build an OkParams with one of the static builder methods, then pass it with a
 * method constant and a URL to loadData or download. For plain get and post, the parameters are
 * first replaced by the result of UtilHttpSec.signParams; the JSON variants go out as built. Most
 * builders add an optional key only when its argument is non-null, and a few start from
 * getEmptyParams so that they carry the current user's ut. The class holds no state.
 */
package com.selnomex.manager;

import android.support.annotation.StringDef;

import com.selnomex.base.UserCenter;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.network.OkHttp;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnDownloadListener;
import com.selnomex.network.OnRequestListener;
import com.selnomex.util.UtilHttpSec;

public class HttpManager {
	public static final String METHOD_GET = "get";
	public static final String METHOD_GET_JSON = "get_json";
	public static final String METHOD_POST = "post";
	public static final String METHOD_POST_JSON = "post_json";

	@StringDef({METHOD_GET,METHOD_POST,METHOD_GET_JSON,METHOD_POST_JSON})
	public @interface HttpMethod {
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private HttpManager() {
	}

	/**
	 * The method string decides signing here and is passed on unchanged to requestNetwork,
	 * together with the listener and clazz.
	 */
	public static void loadData(@HttpMethod String method, String url, OkParams params, OnRequestListener listener, Class clazz) {
		// Only plain get and post have their parameters signed; get_json, post_json and any other
		// string fall through the switch and are sent as given. A null method throws
		// NullPointerException at the switch. The signed result replaces only the local params
		// reference.
		switch(method){
			case METHOD_GET:
			case METHOD_POST:
				params = UtilHttpSec.signParams(params);
				break;
		}
		OkHttp.getInstance().requestNetwork(method, url, params, listener, clazz);
	}

	/**
	 * Uses the same signing rule as loadData, then hands destFileDir and fileName to
	 * requestDownload along with the download listener.
	 */
	public static void download(@HttpMethod String method, String url, OkParams params, OnDownloadListener listener, String destFileDir, String fileName){
		switch(method){
			case METHOD_GET:
			case METHOD_POST:
				params = UtilHttpSec.signParams(params);
				break;
		}
		OkHttp.getInstance().requestDownload(method, url, params, listener, destFileDir, fileName);
	}

	/**
	 * Each key is added only when its argument is non-null, so null omits it; for example, page
	 * "2" with every other argument null yields a params object holding only page=2.
	 */
	public static OkParams getVideoListParams(String page, String count, String maxcreateTime, String ownerId, String sortBy, String gameId, String ut, String attention){
		OkParams videoParams = new OkParams();
		if (page != null) {
			videoParams.put("page", "" + page);
		}
		if (count != null) {
			videoParams.put("count", "" + count);
		}
		if (maxcreateTime != null) {
			videoParams.put("maxcreateTime", "" + maxcreateTime);
		}
		if (ownerId != null) {
			videoParams.put("ownerId", ""+ownerId);
		}
		if (sortBy != null) {
			videoParams.put("sortBy", sortBy);
		}
		if (gameId != null) {
			videoParams.put("gameId", gameId);
		}
		if (ut != null) {
			videoParams.put("ut", ut);
		}
		if (attention != null) {
			videoParams.put("attention", attention);
		}
		return videoParams;
	}


	/**
	 * 获取一个里面有ut的参数
	 */
	public static OkParams getEmptyParams(){
		// When logged out, the empty string is passed on; it is non-null, so the result still
		// carries a ut key, unlike getEmptyParams(null).
		return  UserCenter.isLogin()?getEmptyParams(UserCenter.user().ut):getEmptyParams("");
	}

	/**
	 * 获取一个里面有ut的参数
	 */
	public static OkParams getEmptyParams(String ut){
		// Adds ut only when it is non-null, so getEmptyParams(null) returns a params object with
		// no keys.
		OkParams params = new OkParams();
		if (ut != null) {
			params.put("ut", ut);
		}
		return params;
	}

	/**
	 * page is put unconditionally, whereas nbr, orderby and ut are skipped when null.
	 */
	public static OkParams getCommonPagingListParams(String page, String nbr, String orderby, String ut){
		OkParams params = new OkParams();
		params.put("page",page);
		if (nbr!=null) {
			params.put("nbr",nbr);
		}
		if (orderby!=null) {
			params.put("orderby",orderby);
		}
		if (ut!=null) {
			params.put("ut",ut);
		}
		return params;
	}

	/**
	 * Follows the same pattern as the paging builder, with maxs in place of page and no nbr.
	 */
	public static OkParams getCommonMaxsListParams(String maxs, String orderby, String ut){
		OkParams params = new OkParams();
		params.put("maxs",maxs);
		if (orderby!=null) {
			params.put("orderby",orderby);
		}
		if (ut!=null) {
			params.put("ut",ut);
		}
		return params;
	}

	/**
	 * maxs is always put; the game key here is game_id, while getVideoListParams uses gameId.
	 */
	public static OkParams getMaxsSubscribeVideosListParams(String maxs, String orderby, String game_id, String ut){
		OkParams params = new OkParams();
		params.put("maxs",maxs);
		if (orderby!=null) {
			params.put("orderby",orderby);
		}
		if (game_id!=null) {
			params.put("game_id",game_id);
		}
		if (ut!=null) {
			params.put("ut",ut);
		}
		return params;
	}

	/**
	 * getLoginParams below sends the same two keys, name and password, so registration and login
	 * produce identical parameters.
	 */
	public static OkParams getRegisterUserParams(String username, String password){
		OkParams params = new OkParams();
		params.put("name",username);
		params.put("password",password);
		return params;
	}

	public static OkParams getLoginParams(String username, String password){
		OkParams params = new OkParams();
		params.put("name",username);
		params.put("password",password);
		return params;
	}

	/**
	 * ut and game_id are put without a null check; only source_user_id is optional. The collect,
	 * favour, follow and love-comment builders below follow the same shape with a different id
	 * key.
	 */
	public static OkParams getGameAttentionParams(String ut, String gameId, String source_user_id){
		OkParams params = new OkParams();
		params.put("ut",ut);
		params.put("game_id",gameId);
		if (source_user_id!=null) {
			params.put("source_user_id",source_user_id);
		}
		return params;
	}

	public static OkParams getCollectSubmitVideoParams(String ut, String videoId, String source_user_id){
		OkParams params = new OkParams();
		params.put("ut",ut);
		params.put("video_id",videoId);
		if (source_user_id!=null) {
			params.put("source_user_id",source_user_id);
		}
		return params;
	}

	public static OkParams getCommentParams(String maxs, String videoId, String ut){
		OkParams params = new OkParams();
		params.put("maxs",maxs);
		params.put("videoId",videoId);
		if (ut!=null) {
			params.put("ut",ut);
		}
		return params;
	}

	public static OkParams getSubmitFavourParams(String ut, String videoId, String source_user_id){
		OkParams params = new OkParams();
		params.put("ut",ut);
		// Concatenating with an empty string turns a null videoId into the text "null" instead of
		// leaving it null; the submit-comment builder does the same.
		params.put("video_id",videoId+"");
		if (source_user_id!=null) {
			params.put("source_user_id",source_user_id);
		}
		return params;
	}

	public static OkParams getFollowParams(String ut, String target_user_id, String source_user_id){
		OkParams params = new OkParams();
		params.put("ut",ut);
		params.put("target_user_id",target_user_id);
		if (source_user_id!=null) {
			params.put("source_user_id",source_user_id);
		}
		return params;
	}
	public static OkParams getSubmitCommentParams(String ut, String videoId, String content, String source_user_id){
		OkParams params = new OkParams();
		params.put("ut",ut);
		params.put("video_id",videoId+"");
		params.put("content",content);
		if (source_user_id!=null) {
			params.put("source_user_id",source_user_id);
		}
		return params;
	}
	public static OkParams getLoveCommentParams(String ut, String commentId, String source_user_id){
		OkParams params = new OkParams();
		params.put("ut",ut);
		params.put("comment_id",commentId);
		if (source_user_id!=null) {
			params.put("source_user_id",source_user_id);
		}
		return params;
	}

	public static OkParams getDeleteVideoParams(String ut){
		OkParams params = new OkParams();
		params.put("ut",ut);
		return params;
	}

	/**
	 * name() gives the enum constant's declared name, so a null platform throws
	 * NullPointerException here; openid is optional.
	 */
	public static OkParams getPartnerLoginParams(AuthPlatform platorm, String token, String openid){
		OkParams params = new OkParams();
		params.put("platform", platorm.name());
		params.put("token",token);
		if (openid!=null) {
			params.put("openid", openid);
		}
		return params;
	}

	/**
	 * The platform key gets a fixed literal instead of an AuthPlatform name, and token is the only
	 * value from the caller.
	 */
	public static OkParams getTokenLoginParams(String token) {
		OkParams params = new OkParams();
		params.put("token",token);
		params.put("platform", "migu");
		return params;
	}

    /**
     * Phone login reuses the name key for the number and marks it with type phone.
     */
    public static OkParams getTelLoginParams(String telno, String password) {
        OkParams params = new OkParams();
        params.put("name",telno);
        params.put("type", "phone");
        params.put("password", password);
        return params;
    }
	
	/**
	 * The int reportType is sent as its decimal string, and isLive maps source to 1 for live and 0
	 * otherwise.
	 */
	public static OkParams getReportVideoParams(String videoId, int reportType, String reportReason, boolean isLive) {
		OkParams params = new OkParams();
		params.put("video_id", videoId);
		params.put("type", String.valueOf(reportType));
		params.put("content", reportReason);
		if (isLive) {
			params.put("source", "1");
		} else {
			params.put("source", "0");
		}
		return params;
	}

	public static OkParams getVoteVideoParams(String videoId, String source) {
		OkParams params = new OkParams();
		params.put("video_id", videoId);
		params.put("source", source);
		
		return params;
	}

	/**
	 * gender is sent as a decimal string, so 1 becomes "1".
	 */
	public static OkParams getRegisterByPhoneParams(String phone, String veriCode, String password, String nickname, int gender) {
		OkParams params = new OkParams();
        params.put("phone", phone);
        params.put("code", veriCode);
        params.put("password",password);
		params.put("nickname", nickname);
		params.put("gender", String.valueOf(gender));
		return params;
	}

	public static OkParams getFillPersonInfoParams(String nickname, int gender, String ut) {
		OkParams params = new OkParams();
		params.put("nickname", nickname);
		params.put("gender", String.valueOf(gender));
		params.put("ut", ut);
		return params;
	}

    /**
     * Two overloads share this name: this one sends only phone and code, while the four-argument
     * one adds password and sends sesstionid under the key sessionid.
     */
    public static OkParams getRegisterByPhoneCode(String phone, String veriCode) {
        OkParams params = new OkParams();
        params.put("phone", phone);
        params.put("code", veriCode);
        return params;
    }

    public static OkParams getRegisterByPhoneCode(String phone, String veriCode, String sesstionid, String password) {
        OkParams params = new OkParams();
        params.put("phone", phone);
        params.put("code", veriCode);
        params.put("password",password);
        params.put("sessionid",sesstionid);
        return params;
    }

    public static OkParams getResetPasswordByPhoneParams(String phone, String veriCode, String password) {
        OkParams params = new OkParams();
        params.put("phone", phone);
        params.put("code", veriCode);
        params.put("password",password);
        return params;
    }

	public static OkParams getRefreshTokenParams(String ut) {
		OkParams params = new OkParams();
		params.put("ut", ut);
		return params;
	}

	/**
	 * Every key here, page included, is optional, unlike getCommonPagingListParams.
	 */
	public static OkParams getDresserListParams(String page, String nbr, String ut) {
		OkParams params = new OkParams();
		if (page != null) {
			params.put("page",page);
		}
		if (nbr != null) {
			params.put("nbr",nbr);
		}
		if (ut != null) {
			params.put("ut",ut);
		}
		return params;
	}

	public static OkParams getSearchListParams(String type, String keyword, String ut) {
		OkParams params = new OkParams();
		if (type != null) {
			params.put("type",type);
		}
		if (keyword != null) {
			params.put("keyword",keyword);
		}
		if (ut != null) {
			params.put("ut", ut);
		}
		return params;
	}

	public static OkParams getUserAccountParams(String phoneNum, String ut) {
		OkParams params = new OkParams();
		if (phoneNum!=null) {
			params.put("phone", phoneNum);
		}
		if (ut!=null) {
			params.put("ut", ut);
		}
		return params;
	}

	/**
	 * All five keys are optional, and platform is null-checked before name() is called, unlike
	 * getPartnerLoginParams.
	 */
	public static OkParams getBindPhoneParams(AuthPlatform platform, String openid, String token, String ut, String source_user_id) {
		OkParams params = new OkParams();
		if (platform!=null) {
			params.put("platform", platform.name());
		}
		if (openid!=null) {
			params.put("openid", openid);
		}
		if (token!=null) {
			params.put("token", token);
		}
		if (ut!=null) {
			params.put("ut", ut);
		}
		if (source_user_id!=null) {
			params.put("source_user_id", source_user_id);
		}
		return params;
	}
	public static OkParams getFeedBackParams(String contact, String content){
		// Starts from getEmptyParams(), so the ut key follows the login state at call time.
		OkParams params = getEmptyParams();
		params.put("contact",contact);
		params.put("content",content);
		return params;
	}

	public static OkParams getErrParams(String err_type, String exception, String phone_model, String os_version,
										String phone_number, String app_version, String err_msg, String err_app, String extention){
		// Also begins with the login-dependent ut, then puts the nine error fields without null
		// checks.
		OkParams params = getEmptyParams();
		params.put("err_type",err_type);
		params.put("exception",exception);
		params.put("phone_model",phone_model);
		params.put("os_version",os_version);
		params.put("phone_number",phone_number);
		params.put("app_version",app_version);
		params.put("err_msg",err_msg);
		params.put("err_app",err_app);
		params.put("extention",extention);
		return params;
	}
}
