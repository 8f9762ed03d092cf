/*
 * Starts, binds and unbinds the download service through the plugin host activity. Each method
 * builds the same plugin intent from the local package name and the service class, so the bind and
 * the unbind point at one target.
 */
package com.selnomex.service.util;

import android.content.Context;
import android.content.ServiceConnection;

import com.selnomex.application.SelnomexApplication;
import com.selnomex.service.SelnomexDownloadService;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

public final class NotificationUtil {

    public static void notificationForDLAPK(Context context, String apkPath) {
        notificationForDLAPK(context, apkPath);
    }

    public static void notificationForDLAPK(Context contextParent, ServiceConnection conn) {
        // The caller must pass a BasePluginFragmentActivity; any other context fails this cast
        // with ClassCastException.
        BasePluginFragmentActivity context = (BasePluginFragmentActivity) contextParent;
        WXIntent wxIntent = new WXIntent(SelnomexApplication.getLocaPackageName(), SelnomexDownloadService.class);
        context.startPluginService(wxIntent);
        context.bindPluginService(wxIntent, conn, android.content.Context.BIND_AUTO_CREATE);
	}

    public static void unBindDownloadService(Context contextParent,  ServiceConnection conn){
        BasePluginFragmentActivity context = (BasePluginFragmentActivity) contextParent;
        // Built with the same package and class as in the bind call; conn must be the connection
        // that was passed when binding.
        WXIntent wxIntent = new WXIntent(SelnomexApplication.getLocaPackageName(), SelnomexDownloadService.class);
        context.unBindPluginService(wxIntent, conn);
    }
}
