package com.zendarel.colm;

import android.content.Context;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds page-usage records and either posts each one right away or queues it in the
 * "activityInfo" file.
 */
public class UsinglogManager {
    private final String tag = "UsinglogManager";
    private Context context;
    private String session_id;

    public UsinglogManager(Context context) {
        // Holds the application context, so the manager does not keep the creating Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the record for leaving a page. "opt" is fixed to "onPause" and "actioncode" to 8. Any
     * failed put throws JSONException to the caller.
     */
    JSONObject prepareUsinglogJSON(String activities) throws JSONException {
        JSONObject jsonClientdata = new JSONObject();

        // The session id is created on first use. If generation throws ParseException, it stays
        // null and is tried again on the next call.
        if (session_id == null) {
            try {
                session_id = CommonUtil.generateSession(context);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        jsonClientdata.put("time", DeviceInfo.getDeviceTime());
        jsonClientdata.put("cmd", activities);
        jsonClientdata.put("opt", "onPause");
        jsonClientdata.put("package", MgConstants.packagex);
        // An empty user identifier is sent as "unload".
        jsonClientdata.put("userid", (CommonUtil.getUserIdentifier(context)
                .equals("") ? "unload" : CommonUtil
                .getUserIdentifier(context)));
        jsonClientdata.put("deviceid", DeviceInfo.getDeviceId());
        jsonClientdata.put("mobile", CommonUtil.getUserMobile(context));
        jsonClientdata.put("platform", "Android");
        jsonClientdata.put("OsVersion", DeviceInfo.getOsVersion());
        jsonClientdata.put("module", DeviceInfo.getDeviceProduct());
        jsonClientdata.put("resolution", DeviceInfo.getResolution());
        // Only the first element of the CPU info array is sent. An empty array throws
        // ArrayIndexOutOfBoundsException.
        jsonClientdata.put("cpuinfo", DeviceInfo.getCpuInfo()[0]);
        jsonClientdata.put("network", DeviceInfo.getNetworkTypeWIFI2G3G());
        jsonClientdata.put("language", DeviceInfo.getLanguage());
        jsonClientdata.put("version", AppInfo.getAppVersion());
        jsonClientdata.put("imsi", DeviceInfo.getIMSI());
        jsonClientdata.put("operator", DeviceInfo.getCarrier());
        jsonClientdata.put("Vendor", DeviceInfo.getDeviceName());
        jsonClientdata.put("wifimac", DeviceInfo.getWifiMac());
        jsonClientdata.put("imei", DeviceInfo.getDeviceIMEI());
        jsonClientdata.put("channel", MgConstants.channel);
        jsonClientdata.put("version", AppInfo.getAppVersion());
        jsonClientdata.put("actioncode", 8);

        return jsonClientdata;
    }

    /**
     * Sends the same fields as prepareUsinglogJSON, with "opt" set to the placeholder "nil".
     * Callers overwrite it with the real event.
     */
    JSONObject prepareUsingJSON(String activities) throws JSONException {
        JSONObject jsonClientdata = new JSONObject();

        if (session_id == null) {
            try {
                session_id = CommonUtil.generateSession(context);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        jsonClientdata.put("time", DeviceInfo.getDeviceTime());
        jsonClientdata.put("cmd", activities);
        jsonClientdata.put("opt", "nil");
        jsonClientdata.put("package", MgConstants.packagex);
        jsonClientdata.put("userid", (CommonUtil.getUserIdentifier(context)
                .equals("") ? "unload" : CommonUtil
                .getUserIdentifier(context)));
        jsonClientdata.put("deviceid", DeviceInfo.getDeviceId());
        jsonClientdata.put("mobile", CommonUtil.getUserMobile(context));
        jsonClientdata.put("platform", "Android");
        jsonClientdata.put("OsVersion", DeviceInfo.getOsVersion());
        jsonClientdata.put("module", DeviceInfo.getDeviceProduct());
        jsonClientdata.put("resolution", DeviceInfo.getResolution());
        jsonClientdata.put("cpuinfo", DeviceInfo.getCpuInfo()[0]);
        jsonClientdata.put("network", DeviceInfo.getNetworkTypeWIFI2G3G());
        jsonClientdata.put("language", DeviceInfo.getLanguage());
        jsonClientdata.put("version", AppInfo.getAppVersion());
        jsonClientdata.put("imsi", DeviceInfo.getIMSI());
        jsonClientdata.put("operator", DeviceInfo.getCarrier());
        jsonClientdata.put("Vendor", DeviceInfo.getDeviceName());
        jsonClientdata.put("wifimac", DeviceInfo.getWifiMac());
        jsonClientdata.put("imei", DeviceInfo.getDeviceIMEI());
        jsonClientdata.put("channel", MgConstants.channel);
        jsonClientdata.put("version", AppInfo.getAppVersion());
        jsonClientdata.put("actioncode", 8);

        return jsonClientdata;
    }

    /**
     * Stores the current activity name as the page name, then posts resume data through
     * ClientdataManager.
     */
    public void onResume() {
        MgLog.i(tag, "Call onResume()");
        CommonUtil.savePageName(context, CommonUtil.getActivityName(context));
        Thread postClientdata = new Thread(new Runnable() {
            @Override
            public void run() {
                MgLog.i(tag, "Start postClientdata thread");
                ClientdataManager cm = new ClientdataManager(context);
                cm.postResumeData();
            }

        });
        postClientdata.start();
    }

    /**
     * Reports the page stored under "CurrentPage", or an empty name if none was ever stored.
     */
    public void onPause() {

        MgLog.i(tag, "Call onPause()");
        SharedPrefUtil sp = new SharedPrefUtil(context);
        String pageName = sp.getValue("CurrentPage", "");
        long start_Time = sp.getValue("session_save_time", System.currentTimeMillis());
        CommonUtil.getFormatTime(start_Time);
        long end_Time = System.currentTimeMillis();
        CommonUtil.getFormatTime(end_Time);
        String duration = "" + (end_Time - start_Time);

        CommonUtil.saveSessionTime(context);

        JSONObject info;
        try {
            // If the record cannot be built, nothing is sent or saved.
            info = prepareUsinglogJSON(pageName);
        } catch (JSONException e1) {
            MgLog.e(tag, e1);
            return;
        }

        // Posts only in REALTIME mode with a network. Otherwise, or when the reply parses to null,
        // the record goes to the "activityInfo" file so it is kept. Post returns the reply, so the
        // caller waits for the request.
        if (CommonUtil.getReportPolicyMode(context) == MgAgent.SendPolicy.REALTIME
                && CommonUtil.isNetworkAvailable(context)) {
            MgLog.i(tag, "post activity info");
            final String result = NetworkUtil.getInstance().Post(context,
                    MgConstants.urlPrefix, info.toString());
            MyMessage message = NetworkUtil.parse(result);
            if (message == null) {
                CommonUtil.saveInfoToFile("activityInfo", info, context);
            }
        } else {
            CommonUtil.saveInfoToFile("activityInfo", info, context);
        }
    }

    /**
     * Stores pageName as the current page, which a later onPause reports, then sends an "onResume"
     * record.
     */
    void onStarPage(String pageName) {
        SharedPrefUtil sp = new SharedPrefUtil(context);
        sp.setValue("CurrentPage", pageName);

        JSONObject obj;
        try {
            obj = prepareUsingJSON(pageName);
            // Replaces the "nil" placeholder from prepareUsingJSON.
            obj.put("opt", "onResume");

        } catch (JSONException e) {
            MgLog.e(tag, e);
            return;
        }

        if (CommonUtil.getReportPolicyMode(context) == MgAgent.SendPolicy.REALTIME
                && CommonUtil.isNetworkAvailable(context)) {
            MgLog.i(tag, "post activity info");
            String result = NetworkUtil.getInstance().Post(context,
                    MgConstants.urlPrefix, obj.toString());
            MyMessage message = NetworkUtil.parse(result);
            if (message == null) {
                CommonUtil.saveInfoToFile("activityInfo", obj, context);
            }
        } else {
            CommonUtil.saveInfoToFile("activityInfo", obj, context);
        }
    }

    /**
     * Sends an "onPause" record for pageName. Like onStarPage, it also stores pageName as the
     * current page.
     */
    void onEndPage(String pageName) {
        SharedPrefUtil sp = new SharedPrefUtil(context);
        sp.setValue("CurrentPage", pageName);
        JSONObject obj;
        try {
            obj = prepareUsingJSON(pageName);
            obj.put("opt", "onPause");
        } catch (JSONException e) {
            MgLog.e(tag, e);
            return;
        }

        if (CommonUtil.getReportPolicyMode(context) == MgAgent.SendPolicy.REALTIME
                && CommonUtil.isNetworkAvailable(context)) {
            MgLog.i(tag, "post activity info");
            String result = NetworkUtil.getInstance().Post(context,
                    MgConstants.urlPrefix, obj.toString());
            MyMessage message = NetworkUtil.parse(result);
            if (message == null) {
                CommonUtil.saveInfoToFile("activityInfo", obj, context);
            }
        } else {
            CommonUtil.saveInfoToFile("activityInfo", obj, context);
        }
    }

}
