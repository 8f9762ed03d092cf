package com.selnomex.constant;

/**
 * Values the app sends with its requests and the prefixes of the links it shares.
 */
public class Configuration {
    /** market parameter of Url.getUrl */
    public static final String MARKET = "selnomex";
    /** client parameter of Url.getUrl */
    public static final String CLIENT = "android";
    /** appname parameter of Url.getUrl */
    public static final String APPNAME = "yiyue";

    /** A shared video's link is this prefix followed by the video id. */
    public static final String SHARINGURL = "https://" + Constants.Share_HostName + "/share/video/";
    /** A shared game's link is this prefix followed by the game id. */
    public static final String SHARINGURL_GAME = "https://" + Constants.Share_HostName + "/share/game/";
}
