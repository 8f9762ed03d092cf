/*
 * Holds the API endpoint strings and builds query URLs for them. Some constants are bare paths
 * with no host. Others are already absolute because HOSTNAME was joined to them when the class was
 * initialized, and several carry %s placeholders for String.format. getUrl appends a fixed set of
 * client and device query parameters to any base and tail.
 */
package com.selnomex.network;

import android.content.Context;

import com.selnomex.constant.Configuration;
import com.selnomex.constant.Constants;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.DeviceId;

public class Url {
    /**
     * Not final, but every constant below that includes it copied its value at class
     * initialization, so reassigning it later only affects getCommentListUrl and code that reads
     * it directly.
     */
    public static String HOSTNAME = "https://api.videoapp.example/";

    /**
     * Relative path with no host, like most constants in this block; USER_TOKEN_LOGIN, IM,
     * SUPPORT_URL and MESSAGE_ASYNC are the absolute exceptions.
     */
    public static final String TAG = "tags/";
    public static final String Home = "home";      //首页
    public static final String Channel = "channels/games";
    public static final String Channel2 = "games/home";
    public static final String Video_Elite = "videos/elite/";
    public static final String GAME = "games/";
    public static final String MARKET = "market";
    public static final String SEARCH = "search";
    public static final String POP = "popup";
    public static final String Banner = "banners";
    public static final String VIDEO = "videos/";
    public static final String ACTIVITY = "activity/video/config/";
    public static final String ADS = "launch_ads";
    public static final String DAILY = "daily_visit";
    /**
     * Starts with a slash, unlike the other paths, so it reads as a suffix to another path.
     */
    public static final String DELETE = "/delete";
    public static final String SEND_PHONE_CODE = "migu/sms_code";
    public static final String VERIFY_PHONE_CODE = "users/verify_sms_code";
    public static final String USER_REGISTER = "users/register";
    public static final String USER = "users/";
    public static final String USER_LOGIN = "users/login";
    /**
     * Absolute: built from HOSTNAME at class initialization, unlike its neighbours.
     */
    public static final String USER_TOKEN_LOGIN = HOSTNAME + "platform/users/login";
    public static final String USER_PARTNER_LOGIN = "partner/users/login";
    public static final String USER_REFRESH_TOKEN = "users/refresh_token";
    public static final String USER_RESET_PASSWORD_BY_PHONE = "users/reset_password";
    public static final String USER_BIND_PHONE = "users/binding";
    public static final String USER_HEAD_PORTRAIT = "upload/upload-small-file";
    public static final String FEEDBACK = "suggestion/commit";
    public static final String ERROR = "bug_report";
    public static final String IM = "http://kf.support.example/api/onlineWap?";
    /**
     * The %s slot is filled via String.format; the query already holds a "?", so getUrl would
     * continue it with "&".
     */
    public static final String SUPPORT_URL = "http://kf.support.example/api/knowledgeWap?channelId=%s&isHaveHead=1";
    public static final String CONTACTS = "users/contacts";
    public static final String Report_Video = "user/report-video";
    /**
     * %s takes the value of the users segment via String.format, e.g. formatting with "42" gives
     * "users/42/change-password".
     */
    public static final String USER_PASSWORD = "users/%s/change-password";
    public static final String USER_MODIFY = "users/%s/modify-info";
    public static final String VIDEO_LIKE = "user/opt/like-video";
    public static final String VIDEO_UNLIKE = "user/opt/unlike-video";
    public static final String PERSONAL_COLLECT_SUBMIT = "user/opt/favorite-video";
    public static final String PERSONAL_COLLECT_DELETE = "user/opt/unfavorite-video";
    public static final String PERSION_GAME_ATTENTION_SUBMIT = "user/opt/subscribe-game";
    public static final String PERSION_GAME_ATTENTION_DELETE = "user/opt/unsubscribe-game";
    public static final String USER_RIGESTER_PHONE = "users/register_phone";

    //短消息
    public static final String MESSAGE_ASYNC = "http://api.videoapp.example/async/msg";

    /**
     * Each %s in this group stands for the segment after "games/" and is filled with String.format
     * before use.
     */
    public static final String GAME_VIDEO_ALL = "games/%s/videos";
    public static final String GAME_VIDEO_POPULAR = "games/%s/popular/videos";
    public static final String GAME_DOWNLOAD_URL = "games/%s/download";
    public static final String GAME_FINISH_DOWNLOAD = "games/%s/finish_download";
    public static final String GAME_LIVE_REPLAY = "games/%s/live_videos";
    public static final String GAME_VIDEO_CATEGORIES = "videos/categories";
    public static final String GAME_VIDEO_CATEGORY_VIDEO = "videos/category_videos";
    public static final String RECOMMEND_SUB_GAMES = "recommend/subscribe/games";
    public static final String INTERACTION_RECOMMEND_ATTENTION = "recommend/users";
    public static final String INTERACTION_FOLLOW_SUBMIT = "user/opt/follow-user";
    public static final String INTERACTION_FOLLOW_DELETE = "user/opt/unfollow-user";
    public static final String USER_VIDEO_FOLLOWINGS = "users/%s/followings/videos";  //用户-关注列表视频动态

    //直播相关
    private static final String LIVE = HOSTNAME + "lives/";
    public static final String CATE_GAMES = LIVE + "cate-games";
    public static final String RECOMMEND_LIVE = LIVE + "recommend";
    public static final String GAME_LIVE = LIVE + "game";
    public static final String LIVE_EVENT = LIVE + "info";
    /**
     * Absolute, but still holds a %s that must be formatted.
     */
    public static final String LIVE_REPLAY = HOSTNAME + "users/%s/live_videos";

    public static final String LIVE_PLAY = HOSTNAME + "lives/play";//直播 播放
    public static final String LIVE_GIFT = HOSTNAME + "lives/task";//直播礼物

    //用户等级和积分任务
    public static final String TASK = HOSTNAME + "task/user_tasks";
    public static final String REWARD = HOSTNAME + "task/receive_reward";

    //礼物相关
    public static final String GIFTS = HOSTNAME + "gifts/";
    public static final String GIFTS_ALL = GIFTS + "all_gifts";
    public static final String GIFTS_USER = GIFTS + "user_gifts";
    public static final String GIFTS_SEND = GIFTS + "send_gift";
    public static final String GIFTS_TOP_USERS = GIFTS + "top_users";

    //钻石奖励
    public static final String CREDIT =  HOSTNAME + "credit/";
    public static final String CREDIT_USER = CREDIT + "user";
    public static final String CREDIT_GEM_LOG = CREDIT + "gem_log";
    public static final String CREDIT_GOLD_LOG = CREDIT + "gold_log";

    //兑换 商城
    public static final String STORE =  HOSTNAME + "store/";
    public static final String EXCHANGES = STORE + "all_exchanges";
    public static final String LOTTERIES = STORE + "all_lotteries";
    public static final String EXCHAGEN_PRODUCT = STORE + "exchange_product";
    public static final String USER_ORDERS = STORE + "user_orders";

    //手机认证
    public static String CMCC_REGISTER = HOSTNAME + "migu/register_phone";
    public static String CMCC_RESET_PASSWORD = HOSTNAME + "migu/reset_password";
    public static String CMCC_CHANGE_PASSWORD = HOSTNAME + "migu/change_password";
    public static String CMCC_VERIFY_PHONE = HOSTNAME + "migu/verify_phone";
    public static String CMCC_UPGRADE = HOSTNAME + "migu/upgrade"; //升级接口 地址

    //评论
    public static String COMMENT_SUBMIT = "user/opt/submit-comment";
    public static String COMMENT_FAVOUR = "user/opt/like-comment";
    public static String COMMENT_UNFAVOUR = "user/opt/unlike-comment";
    public static String COMMENT_DELETE = "user/opt/delete-comment";

    /**
     * Built on each call, so it uses the current HOSTNAME; e.g. video_id "7" yields HOSTNAME +
     * "videos/7/comments/". A null id is appended as the text "null".
     */
    public static String getCommentListUrl(String video_id) {
        return HOSTNAME + "videos/" + video_id + "/comments/";
    }

    //虾球
    public static final String VOTE = HOSTNAME + "activity/vote";

    /**
     * Query parameter names used by getUrl together with MARKET; the values come from
     * Configuration, AndroidUtils and DeviceId.
     */
    public static final String CLIENT = "client";//客户端 平台号
    public static final String APPNAME = "appname";//软件名称
    public static final String OUTPUT = "output";//输出格式
    public static final String VER = "ver";//版本
    public static final String MAC = "mac";//mac地址
    public static final String OS = "os";//系统版本
    public static final String DEVICE = "device";
    public static final String UID = "uid";

    //消息模块
    private static final String MESSAGE = HOSTNAME + "messages/";
    public static final String MESSAGE_HOME = MESSAGE + "home";
    public static final String MESSAGE_DELETE = MESSAGE + "delete";

    //私信
    private static final String LETTER = HOSTNAME + "letters/";
    public static final String LETTER_DETAIL = LETTER + "detail";
    public static final String LETTER_SEND = LETTER + "send";
    public static final String LETTER_DELETE = LETTER + "delete";

    //回复
    public static final String REPLY = HOSTNAME + "replies/";
    public static final String REPLY_CREATE = REPLY + "create";
    /**
     * %s is formatted into the middle of the path, after REPLY.
     */
    public static final String REPLY_DELETE = REPLY + "%s/delete";

    //视频列表
    public static final String VIDEO_LIST = HOSTNAME + "videos/list";

    //视频分享流量结算 也就是分享完成后 回调接口
    public static final String SHARE_FINISH = HOSTNAME + "traffic";

    //分享获得礼物的规则
    public static final String SHARE = HOSTNAME + "users/share";
    public static final String LIVE_SHARE = HOSTNAME + "lives/share";

    //评论列表
    public static final String REPLY_LIST = HOSTNAME + "comment/%s/replies";

    //指南
    public static final String GUID_URL = Constants.GUID_URL;

    //直播间里小工具的链接
    public static final String LIVE_TOOL = Constants.LIVE_TOOL;
    //游米对接
    public static final String UMI = HOSTNAME + "page/h5/youmi.html?WXpageName=mine";
    //浮动广告
    public static final String FIXED_BANNER = HOSTNAME + "fixed_banners";
    //NPS调查
    public static final String NPS_FEEDBACK = Constants.NPS_HELP + "questionnaireH5/researchPage";

    /**
     * @param tail_content 此处如果是完整的路径（包含HOSTNAME），那么每个字段之间使用”？“隔开，接下来使用”&“隔开，相反 数据只有参数，那么接下来使用“？”隔开
     */
    public static String getUrl(Context context, String home_url, String tail_content) {
        // Appends tail_content, if non-null, to home_url. The fixed parameters then start with "?"
        // when the combined text has no "?" yet, and with "&" otherwise. E.g. base "h/" with tail
        // "videos" gives "h/videos?market=...", while tail "videos?id=5" gives
        // "h/videos?id=5&market=..."; a null tail just uses the base.
        StringBuffer result_url = new StringBuffer();
        result_url.append(home_url);
        if (tail_content != null) {
            result_url.append(tail_content);
        }
        if (result_url.toString().indexOf("?") < 0) {
            result_url.append("?");
        }else {
            result_url.append("&");
        }
        // Eight pairs are appended in a fixed order: market, ver, output (always json), mac, os,
        // client, appname and device. Each pair but the last ends with "&", so the URL never ends
        // with a separator.
        result_url.append(MARKET + "=" + Configuration.MARKET + "&");
        result_url.append(VER + "=" + AndroidUtils.getVersionName(context) + "&");
        result_url.append(OUTPUT + "=json" + "&");
        result_url.append(MAC + "=" + AndroidUtils.getMacAddress(context) + "&");
        result_url.append(OS + "=" + AndroidUtils.getSystemVersion() + "&");
        result_url.append(CLIENT + "=" + Configuration.CLIENT + "&");
        result_url.append(APPNAME + "=" + Configuration.APPNAME + "&");
        result_url.append(DEVICE + "=" + DeviceId.getDeviceID(context));

        return result_url.toString();
    }

    /**
     * Absolute address used as is, not combined with HOSTNAME.
     */
    public static final String MGAGENT = "https://log.videoapp.example/dataPost";//监控的SDK上传的服务器地址


}
