/*
 * Fixed locations: one shared folder on external storage holds the plain and encrypted record
 * files, a private app folder holds copies under the same file names, and two package names
 * identify the two clients.
 */
package com.velnerix.userinfokeeper;

import android.os.Environment;

public class Constants {
    private final static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
    final static String DATA_PATH = SDCARD_PATH + "/playsdk/";
    static String USERINFO_DIR_INT = "userInfo";
    static String USERINFO_NAME = ".userinfo";
    static String USERINFO_PATH = DATA_PATH + USERINFO_NAME;
    static String USERINFO_NAME_ENCODE = ".userinfo_encode";
    static String USERINFO_PATH_ENCODE = DATA_PATH + USERINFO_NAME_ENCODE;
    static String YOUPLAY_PACKAGE = "com.zendarel.yiyue.qingyun";
    static String ASSISTANT_PACKAGE = "com.zendarel.youplay.assistant";


}
