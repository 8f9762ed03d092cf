package com.selnomex.constant;

import android.content.Context;

import com.selnomex.application.SelnomexApplication;

import java.io.File;

/**
 * Paths under the app's own storage (each directory path ends with "/") and the request codes
 * of the picture pickers.
 */
public class Globals {
    private static final String ROOT_PATH = getRootPath();

    /** cfg.properties and crash logs */
    public static final String DATA_PATH = makeDir(ROOT_PATH + "data/");
    /** images made for sharing */
    public static final String CACHED_PATH = makeDir(ROOT_PATH + "cache/");
    /** downloaded game apks */
    public static final String GAMEAPK_PATH = makeDir(ROOT_PATH + "apk/");
    /** photo taken by the camera for the web page's chooser */
    public static final String IM_IMAGE_FROM_CAMERA_PAHT = CACHED_PATH + "im_camera.jpg";
    /** photo taken or cropped for the head portrait */
    public static final String LARGER_HEADPORTRAIT_PAHT = CACHED_PATH + "head_portrait.jpg";

    public static final int REQUEST_CODE_SELECT_PICTURE_BY_ALBUM = 1001;
    public static final int REQUEST_CODE_SELECT_PICTURE_BY_CAMERA = 1002;
    public static final int REQUEST_CODE_CROP_IMAGE = 1003;

    private static String getRootPath() {
        Context context = SelnomexApplication.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }
}
