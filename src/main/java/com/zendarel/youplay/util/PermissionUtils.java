/*
 * Checks and requests Android runtime permissions through ActivityCompat. The checkAndRequest
 * methods chain from a default message resource to a resolved string to the generic form, which
 * checks every permission and, if any is missing, hands off to requestPermissions. That method
 * either requests directly or first shows a rationale dialog whose button makes the request. The
 * request is asynchronous: the returned boolean describes the state before it, and the outcome
 * reaches the Activity later with the request code, as a grant array that verifyPermissions can
 * judge.
 */
package com.zendarel.youplay.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.valvalix.gameplugin.R;

/**
 * 权限管理器
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * 申请读写权限
     */
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_READ_PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Request code used by the storage helpers, so the Activity's permission result can be matched
     * to a storage request.
     */
    public static final int PERMISSION_STORAGE_CODE = 101;

    /**
     * @param ctx        context, activity更合适
     * @param permission 要检查的权限
     * @return true代表第已允许权限
     */
    public static boolean checkPermissions(@NonNull Context ctx, @NonNull String[] permission) {
        // An empty array counts as granted here, while verifyPermissions and
        // shouldShowRequestPermissionRationale treat empty input as false.
        if (permission.length < 1) {
            return true;
        }
        // Stops at the first permission not granted; with read storage granted and write denied,
        // the result is false.
        for (String p : permission) {
            if (ActivityCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param ctx        context, activity更合适
     * @param permission 要检查的权限
     * @return true代表第已允许权限
     */
    public static boolean checkPermission(@NonNull Context ctx, @NonNull String permission) {
        int permissionReadPhoneState = ActivityCompat.
                checkSelfPermission(ctx, permission);
        return permissionReadPhoneState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查存储权限
     *
     * @return true代表第已允许权限
     */
    public static boolean checkStoragePermissions(@NonNull Context ctx) {
        return checkPermissions(ctx, PERMISSION_STORAGE);
    }

    /**
     * @param grantResults 接收请求对应的返回参数
     * @return 所有权限是否允许的情况
     */
    public static boolean verifyPermissions(@Nullable int[] grantResults) {
        // At least one result must be checked.
        if (grantResults == null || grantResults.length < 1) {
            // Null or empty results never count as granted.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否需要对权限进行说明
     *
     * @param permissions 检查的权限名称
     * @return 是否需要进行权限申请说明，如果true会弹出权限申请对话框，否则不会弹出
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String[] permissions) {
        if (permissions.length < 1) {
            return false;
        }
        // One permission needing a rationale is enough to show the dialog for the whole set.
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求权限并对权限申请进行说明
     *
     * @param permission  所请求的权限名称
     * @param requestCode 请求吗
     * @param msg         权限申请的说明，一般是说明作用
     */
    public static void requestPermissions(@NonNull final Activity activity,
                                          @NonNull final String[] permission,
                                          @Nullable final int requestCode,
                                          @Nullable String msg) {
        if (shouldShowRequestPermissionRationale(activity, permission)) {
            // The dialog has only a positive button and cannot be dismissed by back or an outside
            // tap, so the request is made only once the user confirms.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(
                                    activity, permission, requestCode);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // Without a rationale, such as on a first request, the system prompt appears straight
            // away.
            ActivityCompat.requestPermissions(
                    activity, permission, requestCode);
        }
    }

    /**
     * 检查并申请权限
     *
     * @param permission  所请求的权限名称
     * @param requestCode 请求吗
     * @param msg         权限申请的说明，一般是说明作用
     * @return 调用此方法时权限是否已被允许
     */
    public static boolean checkAndRequestPermission(@NonNull Activity activity,
                                                    @NonNull String[] permission,
                                                    @Nullable int requestCode,
                                                    @Nullable String msg) {
        boolean hasPermission = checkPermissions(activity, permission);
        if (!hasPermission) {
            // If any permission is missing, the whole array is requested; if all are granted,
            // nothing is shown and true is returned.
            requestPermissions(activity, permission, requestCode, msg);
        }
        return hasPermission;
    }

    /**
     * 检查存储权限并申请
     * @param activity 调用方
     * @param msg      当权限不存在时要提示的权限说明
     * @return 调用此方法时权限是否已被允许
     */
    public static boolean checkAndRequestStoragePermission(@NonNull Activity activity, @Nullable String msg) {
        return checkAndRequestPermission(activity, PermissionUtils.PERMISSION_STORAGE,
                PermissionUtils.PERMISSION_STORAGE_CODE, msg);
    }

    /**
     * 检查存储权限并申请
     * @param activity 调用方
     * @param msg      当权限不存在时要提示的权限说明，数字应为资源的id
     * @return 调用此方法时权限是否已被允许
     */
    public static boolean checkAndRequestStoragePermission(@NonNull Activity activity, @Nullable int msg) {
        // The int is a string resource id resolved through the Activity; an id that does not exist
        // makes getString throw.
        return checkAndRequestStoragePermission(activity, activity.getString(msg));
    }

    /**
     * 检查存储权限
     * @param activity 调用方
     * @return 调用此方法时权限是否已被允许
     */
    public static boolean checkAndRequestStoragePermission(@NonNull Activity activity) {
        // Falls back to a bundled message resource for the rationale text.
        return checkAndRequestStoragePermission(activity, R.string._permission_sdcard_tip_game);
    }
}
