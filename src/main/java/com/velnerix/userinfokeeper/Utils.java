/*
 * Tells whether the package manager knows a package, counting uninstalled ones whose data was
 * kept.
 */
package com.velnerix.userinfokeeper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {

    static boolean checkApkExist(Context context, String packageName) {
        // An empty or null name counts as absent.
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
