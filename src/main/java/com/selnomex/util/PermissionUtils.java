/*
 * Checks and requests Android runtime permissions, with shortcuts for external storage. The check
 * methods ask ActivityCompat about each permission. checkAndRequestPermission starts a request
 * only when a check fails. requestPermissions first shows a ConfirmDialog with the caller's
 * message when the system says a rationale is due, and requests only after the button at index 1
 * is clicked. The answer arrives later in the activity's onRequestPermissionsResult under the
 * request code, where verifyPermissions can test the grant array. The storage overloads chain down
 * to the generic path with PERMISSION_STORAGE and PERMISSION_STORAGE_CODE.
 */
package com.selnomex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.zendarel.yiyue.R;
import com.selnomex.widget.ConfirmDialog;

public class PermissionUtils {
    /** Id to identify a storage permission request. */
    public static final int     PERMISSION_STORAGE_CODE = 101;

    private static final String TAG                     = "PermissionUtils";

    /**
     * Read and write are checked and requested as one set, so checkStoragePermissions is true only
     * when both are granted.
     */
    public static final String[] PERMISSION_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Stops at the first permission that is not granted. An empty array counts as fully granted,
     * so checkAndRequestPermission would request nothing for it.
     */
    public static boolean checkPermissions(@NonNull Context ctx, @NonNull String[] permissions) {
        if(permissions.length < 1) {
            return true;
        }
        for(String permission : permissions) {
            if(ActivityCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(@NonNull Context ctx, @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkStoragePermissions(@NonNull Context ctx) {
        return checkPermissions(ctx, PERMISSION_STORAGE);
    }


    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(@Nullable int[] grantResults) {
        // At least one result must be checked.
        if(grantResults == null || grantResults.length < 1){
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
     * True as soon as any one permission needs a rationale; an empty array gives false, so the
     * request skips the dialog.
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String[] permissions) {
        if(permissions.length < 1)  return false;

        for(String permission : permissions) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(@NonNull final Activity activity,
                                             @NonNull final String[] permissions,
                                             @Nullable final int requestCode,
                                             @Nullable String msg) {
        // With a rationale due, the request waits for the user. The dialog has no negative button
        // and cannot be dismissed, so its button at index 1 is the only way on. Without a
        // rationale, the system prompt is asked for at once.
        if(shouldShowRequestPermissionRationale(activity, permissions)) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(msg);
            dialog.setNegativeButton(null);
            dialog.setCancelable(false);    //此时不能让用户自行取消, 否则无法获取权限
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onClick(ConfirmDialog noticeDialog, @ConfirmDialog.ConfirmDialogIndex int buttonIndex) {
                    switch (buttonIndex) {
                        // Only index 1 makes the request; any other index falls through and does
                        // nothing.
                        case 1:
                            // 去申请权限
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            break;
                    }
                }
            });
            dialog.show();
        } else {
            // 去申请权限
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }


    /**
     * Returns true only when every permission is already granted. False means a request has
     * started, possibly behind the rationale dialog, and the user's answer comes later through
     * onRequestPermissionsResult with requestCode, so the caller should wait for that callback
     * instead of acting now.
     */
    public static boolean checkAndRequestPermission(@NonNull final Activity activity,
                                             @NonNull final String[] permissions,
                                             @Nullable final int requestCode,
                                             @Nullable String msg) {
        boolean allPermissionsGranted   = true;
        if (!checkPermissions(activity, permissions)) {
            allPermissionsGranted  = false;
            requestPermissions(activity, permissions, requestCode, msg);
        }
        return allPermissionsGranted;
    }

    public static boolean checkAndRequestStoragePermission(@NonNull final Activity activity,
                                                    @Nullable String msg) {
        return checkAndRequestPermission(activity, PERMISSION_STORAGE, PERMISSION_STORAGE_CODE, msg);

    }

    public static boolean checkAndRequestStoragePermission(@NonNull final Activity activity,
                                                    @Nullable int msgResId) {
        // Resolves the resource id to text on the activity before delegating; an id with no string
        // resource makes getString throw.
        return checkAndRequestStoragePermission(activity, activity.getString(msgResId));
    }

    public static boolean checkAndRequestStoragePermission(@NonNull final Activity activity) {
        // Uses the app's default storage tip as the rationale text.
        return checkAndRequestStoragePermission(activity, R.string._permission_sdcard_tip_default);
    }
}
