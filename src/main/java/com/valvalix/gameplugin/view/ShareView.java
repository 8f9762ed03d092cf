/*
 * Builds a dialog anchored to the bottom of the screen that lists installed share targets: SMS
 * compose, two WeChat activities and the Weibo package. It then sends each clicked target the
 * share content in the form it expects. The constructor reads title, message and url from the map
 * and registers the WX API, so showShareDialog can run right after construction. A click dismisses
 * the dialog, fills in a default message if needed, gets the asset file from getSharePic, then
 * branches on the activity name. SMS and Weibo use Intents, WeChat chat gets a text request, and
 * the timeline gets a webpage request whose thumbnail is finished on a worker thread through
 * getHtmlByteArray. The asset-copy flag is static, so every instance in the process shares it.
 */
package com.valvalix.gameplugin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;
import cn.emagsoftware.ui.adapterview.ViewHolder;
import cn.emagsoftware.util.FileUtilities;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.utils.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance keeps its own WX API handle and the title, message and url read once in init.
 */
public class ShareView {

    /**
     * Metadata key passed to Utilities.getAppId to look up the WX app id.
     */
    private final String weiXinKeyName = "WXSDK_APP_ID";
    /**
     * Matched with contains against activity names, so any activity whose name holds this text
     * counts as the SMS target.
     */
    public static final String SHARE_MMS = ".mms.ui.ComposeMessage";
    /**
     * Exact activity name for sharing to a chat session, compared with equals.
     */
    public static final String SHARE_MM_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    /**
     * Exact activity name for sharing a webpage to the timeline, compared with equals.
     */
    public static final String SHARE_MM_TIME_LINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    /**
     * Used as a package name in the dialog filter, but the icon and click code search for it
     * within the activity name instead.
     */
    public static final String SHARE_WEIBO = "com.sina.weibo";

    public static final String SHARE_WEIBO_RUN_CLASS = "com.sina.weibo.ComposerDispatchActivity";

    /**
     * Read only once, in init, so later changes to the map are not seen.
     */
    private Map<String, String> mHashMap;
    private Activity mActivity;
    /**
     * Key into the image loader's disk cache; when set, that cached file is decoded as the
     * timeline thumbnail.
     */
    private String mLogoUrl;
    /**
     * Remote image downloaded on the worker thread as thumbnail bytes; the launcher icon is used
     * only when both logo fields are empty.
     */
    private String mNetLogoUrl;

    /**
     * Process-wide: after one successful copy, getSharePic calls from any instance skip the copy
     * and reuse the file.
     */
    public static boolean IS_WRITE_TO_DISK = false;

    private IWXAPI api;
    /**
     * Any of these is null when the map lacks its key; shareMsg is replaced by a default string on
     * a click when empty and keeps that value afterwards.
     */
    private String shareTitle;
    private String shareMsg;
    private String shareUrl;

    public ShareView(Activity activity, HashMap<String, String> hashMap, String logoUrl, String netLogoUrl) {
        mActivity = activity;
        mHashMap = hashMap;
        mLogoUrl = logoUrl;
        mNetLogoUrl = netLogoUrl;
        init();
    }

    private void init() {
        // Falls back to a fixed literal when no id is found, so the API is never created with
        // null.
        String weiXinId = Utilities.getAppId(mActivity, weiXinKeyName);
        if (weiXinId == null) {
            weiXinId = "YOUR_WEIXIN_APP_ID";
        }

        api = WXAPIFactory.createWXAPI(mActivity, weiXinId);
        // Registration happens once per instance, before any sendReq in the click handler.
        api.registerApp(weiXinId);

        shareTitle = mHashMap.get("title");
        shareMsg = mHashMap.get("message");
        shareUrl = mHashMap.get("url");
    }

    public void showShareDialog() {
        final List<ResolveInfo> mApps = Utilities.getShareApps(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.setting_share_dialog, null);
        GridView gv = (GridView) view.findViewById(R.id.gvSettingShareApps);

        List<DataHolder> appDataHolders = new ArrayList<DataHolder>();
        // Only the four kinds of target below are kept and every other resolved app is dropped, so
        // the grid is empty when none is installed.
        for (final ResolveInfo app : mApps) {
            final String name = app.activityInfo.name;
            final String pkgName = app.activityInfo.packageName;

            // Weibo is matched by package here, so every resolved activity of that package gets a
            // cell.
            if (name.contains(SHARE_MMS) || SHARE_MM_FRIEND.equals(name) || SHARE_MM_TIME_LINE.equals(name) || SHARE_WEIBO.equals(pkgName)) {
                // The anonymous holder captures name from this loop pass, so each cell picks its
                // icon from its own app.
                DataHolder dataHolder = new DataHolder(app) {

                    // Inflates a cell and stores the icon and label views in a ViewHolder so
                    // onUpdateView can reuse them without lookups.
                    @Override
                    public View onCreateView(Context context, int position, Object obj) {
                        ResolveInfo appInfo = (ResolveInfo) obj;
                        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_share_app, null);
                        final ImageView ivIcon = (ImageView) view.findViewById(R.id.ivShareAppIcon);
                        final TextView tvName = (TextView) view.findViewById(R.id.tvShareAppName);

                        // Same branch order as the click handler; a name matching none of them
                        // keeps the layout's default icon.
                        if (name.contains(SHARE_MMS)) {
                            ivIcon.setImageResource(R.drawable.share_sms);
                        } else if (SHARE_MM_FRIEND.equals(name)) {
                            ivIcon.setImageResource(R.drawable.weixin_btn);
                        } else if (SHARE_MM_TIME_LINE.equals(name)) {
                            ivIcon.setImageResource(R.drawable.weixin_friends_btn);
                        } else if (name.contains(SHARE_WEIBO)) {
                            ivIcon.setImageResource(R.drawable.share_sina);
                        }

                        tvName.setText(appInfo.loadLabel(context.getPackageManager()));
                        ViewHolder holder = new ViewHolder(ivIcon, tvName);
                        view.setTag(holder);
                        return view;
                    }

                    @Override
                    public void onUpdateView(Context context, int position, View view, Object obj) {
                        ResolveInfo appInfo = (ResolveInfo) obj;
                        ViewHolder holder = (ViewHolder) view.getTag();
                        // getParams gives the views in the order passed to the ViewHolder
                        // constructor: icon at 0, label at 1.
                        View[] views = holder.getParams();
                        final ImageView ivIcon = (ImageView) views[0];
                        final TextView tvName = (TextView) views[1];

                        // The icon is set again because a recycled cell may have shown a different
                        // app.
                        if (name.contains(SHARE_MMS)) {
                            ivIcon.setImageResource(R.drawable.share_sms);
                        } else if (SHARE_MM_FRIEND.equals(name)) {
                            ivIcon.setImageResource(R.drawable.weixin_btn);
                        } else if (SHARE_MM_TIME_LINE.equals(name)) {
                            ivIcon.setImageResource(R.drawable.weixin_friends_btn);
                        } else if (name.contains(SHARE_WEIBO)) {
                            ivIcon.setImageResource(R.drawable.share_sina);
                        }

                        tvName.setText(appInfo.loadLabel(context.getPackageManager()));
                    }

                };
                appDataHolders.add(dataHolder);
            }
        }

        // Adapter positions follow the order of appDataHolders, which queryDataHolder relies on
        // when a cell is clicked.
        final GenericAdapter adapter = new GenericAdapter(mActivity, appDataHolders);
        gv.setAdapter(adapter);

        int horizontalMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.sign_dialog_padding_left);
        int verticalMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.hot_app_dialog_padding_top);
        final Dialog alertDialog = new Dialog(mActivity, R.style.dialog);
        // Horizontal padding from a dimension resource goes on both sides of the content.
        view.setPadding(horizontalMargin, 0, horizontalMargin, 0);
        alertDialog.setContentView(view);
        Window window = alertDialog.getWindow();
        WindowManager mWindowManager = mActivity.getWindowManager();
        WindowManager.LayoutParams p = window.getAttributes();
        // Transparent background, full width, wrapped height and bottom gravity make the dialog a
        // sheet along the lower screen edge.
        window.setBackgroundDrawableResource(R.color.generic_dialog_bg_transparent);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        alertDialog.show();

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> list = new ArrayList<Object>();
                list.add(parent);
                list.add(view);
                list.add(Integer.valueOf(position));
                list.add(Long.valueOf(id));
                // Packs the click arguments in call order and passes them with the method
                // signature to MobileDispatcher.monitorListener before the share logic runs.
                MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/view/ShareView$2", "onItemClick",
                        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                // The position maps back to the DataHolder built for that cell, whose data is its
                // ResolveInfo.
                ResolveInfo appInfo = (ResolveInfo) adapter.queryDataHolder(position).getData();
                // An empty or null message becomes a string resource and stays in the field for
                // later clicks.
                if (TextUtils.isEmpty(shareMsg)) {
                    shareMsg = mActivity.getString(R.string.help_share_info);
                }
                // Runs for every target, though only the Weibo branch attaches the file; it is
                // null when the copy failed.
                File file = ShareView.this.getSharePic();
                try {
                    // The dialog closes before sending; an exception from any branch below ends in
                    // the share-error toast.
                    alertDialog.dismiss();
                    if (appInfo != null) {
                        String name = appInfo.activityInfo.name;

                        if (name.contains(SHARE_MMS)) {
                            String message = TextUtils.isEmpty(shareUrl) ? shareMsg : shareMsg.concat(shareUrl);
                            // The smsto: scheme with no number opens the composer with no
                            // recipient filled in.
                            Uri smsToUri = Uri.parse("smsto:");
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            sendIntent.putExtra("sms_body", message);
                            mActivity.startActivity(sendIntent);
                        } else if (SHARE_MM_FRIEND.equals(name)) {
                            WXTextObject txtObj = new WXTextObject();
                            String message = TextUtils.isEmpty(shareUrl) ? shareMsg : shareMsg.concat(shareUrl);
                            txtObj.text = message;

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = txtObj;
                            msg.description = message;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Prefixes the current millisecond count with "text" to label the
                            // request.
                            req.transaction = buildTransaction("text");
                            req.message = msg;
                            // WXSceneSession sends to a chat, in contrast to WXSceneTimeline used
                            // by the timeline branch.
                            req.scene = SendMessageToWX.Req.WXSceneSession;

                            api.sendReq(req);
                        } else if (SHARE_MM_TIME_LINE.equals(name)) {
                            String reg = "http://.+?[^\u4e00-\u9fa5]*";
                            Pattern p = Pattern.compile(reg);
                            String url = null;
                            // An explicit url wins; otherwise the loop overwrites url on each
                            // find, so the last match is kept, and url stays null when nothing
                            // matches.
                            if (!TextUtils.isEmpty(shareUrl)) {
                                url = shareUrl;
                            } else {
                                Matcher m = p.matcher(shareMsg);
                                while (m.find()) {
                                    url = m.group();
                                }
                            }

                            WXWebpageObject wXWebpageObject = new WXWebpageObject();
                            wXWebpageObject.webpageUrl = url;

                            WXMediaMessage msg = new WXMediaMessage(wXWebpageObject);

                            // With a title, the message becomes the description; without one, the
                            // message is used as the title and no description is set.
                            if (!TextUtils.isEmpty(shareTitle)) {
                                msg.title = shareTitle;
                                msg.description = shareMsg;
                            } else {
                                msg.title = shareMsg;
                            }

                            // Uses the disk-cache file when mLogoUrl is set and the launcher icon
                            // when both logo fields are empty. The bitmap stays null when only
                            // mNetLogoUrl is set, leaving the worker to download the image.
                            Bitmap bmp = null;
                            if (!TextUtils.isEmpty(mLogoUrl)) {
                                File imgFile = ImageLoader.getInstance().getDiskCache().get(mLogoUrl);
                                bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            } else {
                                if (TextUtils.isEmpty(mNetLogoUrl)) {
                                    bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
                                }
                            }

                            // Copied to a final local so the Runnable can read it.
                            final Bitmap thumb = bmp;
                            // The rest runs on a worker thread, because network access on the main
                            // thread throws.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // When both mLogoUrl and mNetLogoUrl are set, both thumbnail
                                    // steps run, and the bitmap is applied after the downloaded
                                    // bytes.
                                    if (!TextUtils.isEmpty(mNetLogoUrl)) {
                                        // A failed download leaves thumbData null.
                                        byte[] result = getHtmlByteArray(mNetLogoUrl);
                                        msg.thumbData = result;
                                    }

                                    if (thumb != null) {
                                        msg.setThumbImage(thumb);
                                    }

                                    // The request is built only after the thumbnail step, so the
                                    // timeline post carries whatever thumbnail was set.
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                                    api.sendReq(req);
                                }
                            }).start();
                        } else if (name.contains(SHARE_WEIBO)) {
                            String message = TextUtils.isEmpty(shareUrl) ? shareMsg : shareMsg.concat(shareUrl);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // Naming the component sends the Intent straight to this activity
                            // rather than through a chooser.
                            shareIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName, name));
                            shareIntent.setType("image/*");
                            if (file != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                            // The same text goes under both a custom key and EXTRA_TEXT.
                            shareIntent.putExtra("Kdescription", message);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(shareIntent);
                        }

                    }

                } catch (Exception e) {
                    // Any failure in the branches, such as a target activity that cannot be
                    // started, shows this toast whichever target was chosen.
                    ToastManager.showShort(mActivity, R.string.share_sina_error);
                }
            }

        });

    }

    /**
     * Copies share_icon.png from assets into the app's private files directory once per process
     * and returns that file, or returns null after a toast if opening or copying throws.
     */
    private File getSharePic() {
        String assetsName = "share_icon.png";
        InputStream input = null;
        FileOutputStream output = null;

        // When the flag is already set, the copy is skipped and the path is returned without
        // checking that the file exists.
        if (!IS_WRITE_TO_DISK) {
            try {
                input = mActivity.getAssets().open(assetsName);
                // MODE_PRIVATE replaces any earlier copy, so a retry after a partial write starts
                // from an empty file.
                output = mActivity.openFileOutput(assetsName, Context.MODE_PRIVATE);
                FileUtilities.readAndWrite(input, output, 1024);
            } catch (Exception e) {
                ToastManager.showLong(mActivity, R.string.gamedetail_share_icon_write_failed);
                // Returning here leaves IS_WRITE_TO_DISK false, so the next call tries the copy
                // again; the finally block still closes both streams.
                return null;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Set only after the copy has succeeded and both streams are closed.
            IS_WRITE_TO_DISK = true;
        }
        // Resolves the same name that openFileOutput wrote to.
        return mActivity.getFileStreamPath(assetsName);
    }

    /**
     * A null type gives just the millisecond count; otherwise the type comes first, as in
     * "webpage" followed by the digits. Two calls in the same millisecond with the same type
     * return the same string.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Downloads url and returns the body bytes; a malformed URL, an IOException or a status other
     * than 200 leads to null.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            URLConnection connection = HttpInjector.openConnection(htmlUrl);
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            // For any other status, inStream stays null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Also reached after a caught exception, with inStream still null.
        byte[] data = inputStreamToByte(inStream);

        return data;
    }

    /**
     * Reads one byte at a time until -1 and returns what was collected. A null stream makes the
     * first read throw a NullPointerException, which the catch turns into a null result.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
