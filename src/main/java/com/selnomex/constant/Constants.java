package com.selnomex.constant;

/**
 * Hosts and web pages of the app. Share_HostName is not final: ConfigEngine may replace it from
 * cfg.properties before the share links are built.
 */
public class Constants {
    public static String Share_HostName = "share.videoapp.example";

    /** usage guide page */
    public static final String GUID_URL = "https://api.videoapp.example/page/h5/guide.html";
    /** the live room's tool page */
    public static final String LIVE_TOOL = "https://api.videoapp.example/page/h5/live_tool.html";
    /** base of the NPS survey pages, ends with "/" */
    public static final String NPS_HELP = "https://api.videoapp.example/nps/";
}
