package com.cmcc.migusso.sdk.common;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) MiguUI: holds the app id and key the last
 * AuthnHelper call named, for the SDK's own screens.
 */

public class MiguUI {

    private static final MiguUI INSTANCE = new MiguUI();

    private String appid;
    private String appkey;

    public static MiguUI getInstance() {
        return INSTANCE;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setApp(String appid, String appkey) {
        this.appid = appid;
        this.appkey = appkey;
    }

    /** The app registers no password-safety callback. */
    public ICallBack getPwdSafeCallBack() {
        return null;
    }
}
