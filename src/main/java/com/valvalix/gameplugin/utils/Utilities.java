/*
 * Static helpers for a game plugin. They turn JAD text or OMA download XML into a two-slot array
 * holding the download URI and the install-notify URI, and compare APK signing certificates by an
 * MD5 hex string. They also build image-loader display options, fly a snapshot of an image across
 * the window to a stored point, and convert colours, sizes, progress, byte counts and "{i}"
 * placeholders. State lives in public static fields: ICON_CORNER_RADIUS is read whenever rounded
 * options are built, location_download must hold the target point before startAnim runs, and the
 * two bar heights stay 0 until getTopBarHeight and getBottomBarHeight fill them. changeSign rests
 * on getPathWithPackageName and getFileSignatureMd5, while startAnim rests on setAnim, which uses
 * createAnimLayout and addViewToAnimLayout.
 */
package com.valvalix.gameplugin.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.emagsoftware.ui.imageloader.TransitionBitmapDisplayer;
import cn.emagsoftware.ui.imageloader.TransitionCircleBitmapDisplayer;
import cn.emagsoftware.ui.imageloader.TransitionRoundedBitmapDisplayer;
import cn.emagsoftware.util.CryptoUtilities;
import cn.emagsoftware.util.LogManager;
import cn.emagsoftware.util.StringUtilities;

import com.valvalix.gameplugin.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.security.cert.CertificateEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class Utilities {

    // Corner radius used by the rounded image displayer
    static int ICON_CORNER_RADIUS;

    public static final int LAZYLOADING_EACH_COUNT = 10;
    /**
     * Window coordinates (x, y) that startAnim flies its snapshot towards; it is (0, 0) until
     * assigned.
     */
    public static int[] location_download = new int[2];

    /**
     * Pixel heights written by getTopBarHeight and getBottomBarHeight; each keeps its old value
     * when its lookup fails.
     */
    public static int STATUS_BAR_HEIGHT = 0;
    public static int STATUS_BOTTOM_BAR_HEIGHT = 0;

    /**
     * Reads the stream to its end in 1024-byte chunks and returns the whole content as one string,
     * closing the input stream on success.
     */
    public static String readTextFromAssets(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        String result = null;
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            is.close();
            // ByteArrayOutputStream.toString() decodes with the platform default charset, so
            // non-ASCII text depends on that charset.
            result = bos.toString();
        } catch (IOException e) {
        }
        // Stays null when any read or close throws IOException, so callers must handle a null
        // result.
        return result;
    }

    /**
     * Scans JAD text line by line; slot 0 gets the value of the MIDlet-Jar-URL line and slot 1 the
     * value of the MIDlet-Install-Notify line, and a slot whose key never appears stays null.
     */
    public static final String[] parseJad(String jadString) throws IOException {
        if (TextUtils.isEmpty(jadString)) {
            return null;
        }

        BufferedReader reader = null;
        String info = null;
        StringReader stringReader = null;
        String[] jadResult = new String[2];
        try {
            stringReader = new StringReader(jadString);
            reader = new BufferedReader(stringReader);
            info = reader.readLine();
            while (info != null) {
                // Matching is case-insensitive and uses contains, so a later matching line
                // overwrites an earlier value.
                if (info.toLowerCase().contains("MIDlet-Jar-URL".toLowerCase())) {
                    // Splits at the first colon only, so for "MIDlet-Jar-URL: x.jar" slot 0
                    // becomes " x.jar" with its leading space kept, and any colon inside the URL
                    // stays in the value; a colon as the last character gives "".
                    int seperator = info.indexOf(":");
                    if (seperator < info.length() - 1) {
                        jadResult[0] = info.substring(seperator + 1);
                    } else {
                        jadResult[0] = "";
                    }
                } else if (info.toLowerCase().contains("MIDlet-Install-Notify".toLowerCase())) {
                    int seperator = info.indexOf(":");
                    if (seperator < info.length() - 1) {
                        jadResult[1] = info.substring(seperator + 1);
                    } else {
                        jadResult[1] = "";
                    }
                }
                info = reader.readLine();
            }
            return jadResult;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stringReader != null) {
                stringReader.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return null;
    }

    /**
     * Pulls the objectURI and installNotifyURI element texts from OMA download XML into slots 0
     * and 1; errors from creating the parser or setting its input propagate to the caller.
     */
    public static final String[] parseOMADownload(String omaString) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(omaString))
        {
            return null;
        }
        XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
        XmlPullParser xmlParser = fac.newPullParser();
        xmlParser.setInput(new StringReader(omaString));
        String[] omaResult = new String[2];
        int event_type = xmlParser.getEventType();
        while (event_type != XmlPullParser.END_DOCUMENT)
        {
            try
            {
                switch (event_type)
                {
                    case XmlPullParser.START_TAG:
                        // Tag names are lowercased, so objectURI, ObjectUri and similar spellings
                        // all match.
                        String keyValue = xmlParser.getName().toLowerCase();
                        if ("objecturi".equals(keyValue))
                        {
                            // nextText consumes the element's text and moves the parser to its end
                            // tag before next() is called below.
                            omaResult[0] = xmlParser.nextText();
                        } else if ("installnotifyuri".equals(keyValue))
                        {
                            omaResult[1] = xmlParser.nextText();
                        }
                        break;
                }
                event_type = xmlParser.next();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while walking the document discards values found so far and returns
                // null instead of a partial array.
                return null;
            }
        }
        return omaResult;
    }


    /**
     * 通过包名获取应用程序的路径
     * @param context
     * @param packageName
     * @return
     */
    public static String getPathWithPackageName(Context context,String packageName)
    {
        // Returns the installed package's APK path (publicSourceDir), or null when the package is
        // not installed.
        PackageManager pm = context.getPackageManager();

        String content = null;

        try
        {
            PackageInfo pInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            content = pInfo.applicationInfo.publicSourceDir;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        return content;
    }

    /**
     * 获取文件的签名信息md5值
     * @param apkPath
     * @return
     */
    public static String getFileSignatureMd5(String apkPath)
    {
        try
        {
            // Hashes the first certificate that signed AndroidManifest.xml in the APK; null when
            // the entry is missing, the certificate cannot be encoded, or any other exception
            // occurs, for example when the entry carries no certificates.
            JarFile jarFile = new JarFile(apkPath);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            if (jarEntry != null)
            {
                //必须先读一下AndroidManifest.xml文件，在获取签名证书才会有值，否则会空指针报错
                byte[] readBuffer = new byte[512];
                InputStream inputStream = jarFile.getInputStream(jarEntry);
                while (inputStream.read(readBuffer) > -1)
                {
                }
                inputStream.close();
                try
                {
                    // Only the first certificate counts; its encoded bytes go through MD5 and then
                    // into a hex string, giving one string per signer that can be compared
                    // directly.
                    byte[] certificate = jarEntry.getCertificates()[0].getEncoded();
                    return StringUtilities.bytesToHexString(CryptoUtilities.encryptByMD5(certificate));
                }
                catch (CertificateEncodingException e)
                {
                }
                return null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception ie)
        {
            ie.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the signing certificate of the installed package with that of the APK at
     * apkLocalPath and returns true when the hashes match. For example, installed hash A and new
     * hash A gives true, while A against B gives false. It also returns false when the new APK's
     * hash cannot be read.
     */
    public static boolean changeSign(Context context,String packageName,String apkLocalPath) {
        String oldPath = getPathWithPackageName(context,packageName);
        if (oldPath != null)
        {
            String oldFileMd5 = getFileSignatureMd5(oldPath);
            if (oldFileMd5 != null)
            {
                String newFileMd5 = getFileSignatureMd5(apkLocalPath);
                if(newFileMd5 != null)
                {
                    return newFileMd5.equals(oldFileMd5);
                }
                return false;
            }
        }
        // Reached when the package is not installed or its installed hash cannot be read; both
        // cases return true.
        return true;
    }

    /**
     * 读取当前应用的签名信息
     * @param context
     * @return true:获取当前应用的包信息失败
     */
    public static boolean isIllegalModified(Context context){
        // Returns true only when the package manager cannot find this app's own package; when the
        // lookup succeeds the result is false.
        boolean isAppInstalled=false;
	    String packageName=context.getPackageName();

        if ("cn.emagsoftware.gamehall".equals(packageName)) {
        }
        try {
            PackageInfo piAppsi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            //当前系统记录的已安装应用证书
            Signature appSigna[]= piAppsi.signatures;
            new String(appSigna[0].toChars());
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            LogManager.logW(Utilities.class, "check isIllegalModified failed", nnfe);
            isAppInstalled=true;
        }
        return isAppInstalled;
    }

    /**
     * Parses "#AARRGGBB" or "#RRGGBB" (the '#' is optional) into a colour int; any other length
     * yields a random opaque colour. Non-hex digits throw NumberFormatException.
     */
    public static int getColor(String value) {
        String sColor = value;
        // When a '#' appears anywhere in the value, the first character is dropped, whatever it
        // is.
        if(value.contains("#"))
            sColor = value.substring(1);
        Integer alpha;
        Integer red;
        Integer green;
        Integer blue;
        // Eight digits carry alpha first: "#80FF0000" gives alpha 128, red 255, green 0 and blue
        // 0, a half-transparent red.
        if(sColor.length()==8){
            alpha = Integer.valueOf(sColor.substring(0,2), 16);
            red = Integer.valueOf(sColor.substring(2, 4), 16);
            green = Integer.valueOf(sColor.substring(4, 6), 16);
            blue = Integer.valueOf(sColor.substring(6, 8), 16);
        }else if(sColor.length()==6){
            alpha = 255;
            red = Integer.valueOf(sColor.substring(0,2), 16);
            green = Integer.valueOf(sColor.substring(2, 4), 16);
            blue = Integer.valueOf(sColor.substring(4, 6), 16);
        }else{
            // nextInt(255) yields 0 to 254, so each random channel never reaches 255.
            Random random = new Random();
            alpha = 255;
            red = random.nextInt(255);
            green = random.nextInt(255);
            blue = random.nextInt(255);
        }
        return Color.argb(alpha, red, green, blue);
    }

    /**
     *
     * @param context Context
     * @return true:锁屏 false:未锁屏
     */
    public static boolean isScreenLocked(Context context) {
        // Treats the keyguard's restricted input mode as "locked".
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * All three option builders share loading, empty-URI and failure placeholders, memory caching,
     * EXIF handling and in-sample scaling; they differ only in the displayer. This one clips
     * corners using ICON_CORNER_RADIUS as it is at call time.
     */
    public static DisplayImageOptions createRoundedDisplayImageOptions(int defaultIcon,boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultIcon).showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon).cacheInMemory(true).cacheOnDisk(cacheOnDisk).considerExifParams(true)
                .displayer(new TransitionRoundedBitmapDisplayer(defaultIcon, 200, true, true, false,
                        ICON_CORNER_RADIUS,0))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
    /**
     * Same options as the rounded variant, but the displayer does no clipping.
     */
    public static DisplayImageOptions createNoRoundedDisplayImageOptions(int defaultIcon,boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultIcon).showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon).cacheInMemory(true).cacheOnDisk(cacheOnDisk).considerExifParams(true)
                .displayer(new TransitionBitmapDisplayer(defaultIcon, 200, true, true, false))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
    /**
     * Same options as the rounded variant, but with a circle-clipping displayer.
     */
    public static DisplayImageOptions createCircleDisplayImageOptions(int defaultIcon,boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultIcon).showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon).cacheInMemory(true).cacheOnDisk(cacheOnDisk).considerExifParams(true)
                .displayer(new TransitionCircleBitmapDisplayer(defaultIcon, 200, true, true, false))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }


    /**
     * @Description:创建动画层
     * @param cx
     * @return ViewGroup
     */
    private static ViewGroup createAnimLayout(Activity cx) {
        // Each call adds another full-screen layer to the window's decor view, identified by the
        // id Integer.MAX_VALUE; setAnim removes it when its animation ends.
        ViewGroup rootView = (ViewGroup) cx.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(cx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        // A transparent background leaves the UI underneath visible while the flying copy moves
        // over it.
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @Description: 将要执行动画的view 添加到动画层
     * @return View
     */
    private static View addViewToAnimLayout(ViewGroup vg, View view,
                                            int[] location) {
        // Only positions the view, which setAnim has already added to the layer: its margins place
        // the top-left corner at the start location.
        int x = location[0];
        int y = location[1];
        // The flying copy is sized at 80×80 pixels, not dp, whatever the size of the source image.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 80);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * @param target
     *            执行动画的控件
     * @param startLocation
     *            初始位置
     * @param endLocation
     *            目标位置
     * @Description:执行动画
     */
    public static void setAnim(Activity cx, final View target,
                               int[] startLocation, int[] endLocation) {
        // The target is added to a new full-screen layer first, because its layout params only
        // take effect once it has a LinearLayout parent.
        final ViewGroup animLayout = createAnimLayout(cx);
        animLayout.addView(target);
        final View view = addViewToAnimLayout(animLayout, target, startLocation);
        // Animations move by offsets, so the target point is turned into a delta: start (100, 500)
        // and end (600, 50) give endX = 500 and endY = -450.
        int endX = endLocation[0] - startLocation[0];
        int endY = endLocation[1] - startLocation[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,0,0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        // X moves linearly while Y accelerates, so the copy traces a curved path instead of a
        // straight line.
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);


        // Passing false lets each child keep its own interpolator rather than share the set's.
        AnimationSet set = new AnimationSet(false);

        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // Setting the duration on the set applies 800 ms to both child animations, so they finish
        // together.
        set.setDuration(800);//设置动画持续时间
        view.startAnimation(set);
        // Attaching the listener after startAnimation still works, because the animation begins on
        // the next drawn frame.
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the copy in case it was hidden beforehand.
                target.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the copy at the end removes it from view once it reaches the target, and
                // the layer made for it leaves the decor view.
                target.setVisibility(View.GONE);
                ((ViewGroup) animLayout.getParent()).removeView(animLayout);
            }
        });
    }

    /**
     * Does nothing unless cx is an Activity, because the flying layer must be attached to an
     * Activity window.
     */
    public static void startAnim(Context cx, ImageView imgView, final BaseFragment homeFragment) {


        if (cx instanceof Activity)
        {
            imgView.setDrawingCacheEnabled(true);
            // Uses the drawing cache to snapshot what imgView currently shows, so the flying copy
            // looks the same as the source.
            Bitmap bitmap = imgView.getDrawingCache();
            ImageView imageView = new ImageView(cx);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
            int[] location = new int[2];

            // The start point is the source view's position in the window, which matches the
            // coordinates expected in location_download.
            imgView.getLocationInWindow(location);

            Utilities.setAnim((Activity) cx, imageView, location, location_download);

        }
    }

    public static String getAppId(Context context,String str){
        ApplicationInfo info = null;
        try {
            // Reads a string meta-data value by key from this app's own manifest; Bundle.getString
            // yields null when the key is absent.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String APP_ID = info.metaData.getString(str);
        return APP_ID;
    }

    public static List<ResolveInfo> getShareApps(Context context) {

        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND,null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }



    /**
     * Builds "package:versionCode" pairs joined by ';' for every non-system package. The parameter
     * array is a ';'-separated list of package names to leave out, or "none" to keep all. For
     * example, array "a.b" with user apps a.b (3) and e.f (7) gives "e.f:7".
     */
    public static String isGameUpdate(Context mContext,String array) {

        StringBuffer stringBuffer = new StringBuffer();
        List<PackageInfo> packages=mContext.getPackageManager().getInstalledPackages(0);

        try {
            for(int i=0;i<packages.size();i++) {
                PackageInfo packageInfo = packages.get(i);
                ApplicationInfo app = packageInfo.applicationInfo;
                // 只统计非系统应用
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    // A package removed during the loop throws NameNotFoundException, which ends
                    // the whole loop and returns the pairs gathered so far.
                    int versionCode =mContext.getPackageManager().getPackageInfo(app.packageName, PackageManager.GET_CONFIGURATIONS).versionCode;
                    if(!"none".equals(array)){
                            // The exclusion list is split again for every package; matching uses
                            // exact, case-sensitive names.
                            String getname[] = array.split(";");
                            boolean excluded = false;
                            for(int j=0;j<getname.length;j++){
                                if(app.packageName.equals(getname[j])){
                                    excluded = true;
                                    break;
                                }
                            }
                            if(!excluded){
                                stringBuffer.append(app.packageName)
                                        .append(":").append(versionCode).append(";");
                            }
                    }else{
                        stringBuffer.append(app.packageName)
                                .append(":").append(versionCode).append(";");
                    }

                }
            }
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        String tem = stringBuffer.toString();
        // Drops the trailing ';'; no qualifying package gives "".
        if(tem.endsWith(";")){
            tem=tem.substring(0,tem.length()-1);
        }

        return tem;

    }
    public static String format(String formatStr, String... args) {
        return format(formatStr, false, args);
    }

    /**
     * 将formatStr中的{i}替换为传入的第i个值
     *
     * @param formatStr
     * @param args
     *            传入的值，索引从0开始
     * @param useZero
     *            传入值为空时，是否替换为0
     * @return
     */
    public static String format(String formatStr, boolean useZero, String... args) {
        // Replaces each "{i}" with args[i], and an empty or null arg becomes "0" or "". For
        // example, ("{0} of {1}", true, "3", "") gives "3 of 0". No args returns formatStr
        // unchanged.
        if (args != null && args.length != 0) {
            String result = formatStr;
            String fillFlag;
            if (useZero) {
                fillFlag = "0";
            } else {
                fillFlag = "";
            }
            for (int i = 0; i < args.length; i++) {
                // Replacement runs index by index over the result so far, so text inserted for {0}
                // that itself contains "{1}" gets replaced in the next pass.
                result = result.replace("{" + i + "}", (TextUtils.isEmpty(args[i])) ? fillFlag : args[i]);
            }
            return result;
        } else {
            return formatStr;
        }

    }

    /**
     * 创建一个圆角的头像
     * @param context
     * @param bitmap
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
        // Only bitmaps at least 50 px on each side are rounded; smaller ones and null are returned
        // as the same object.
        if (bitmap!=null&&bitmap.getWidth() >= 50 && bitmap.getHeight() >= 50) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Only this colour's full alpha matters, because SRC_IN below keeps the source pixels
            // wherever the mask is opaque.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            final float roundPx = 10;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN draws the original only where the rounded rectangle (10 px radius) was
            // painted, which cuts off the corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        }
        return bitmap;
    }

    public static void getTopBarHeight(Activity activity) {
        try {
            // Reads the framework's internal status_bar_height resource id by reflection and
            // converts it to pixels for this activity's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            Utilities.STATUS_BAR_HEIGHT = activity.getResources().getDimensionPixelSize(x);
        }
        catch (Exception e1) {
            // Any failure, such as the class or field being unavailable, is only printed, and
            // STATUS_BAR_HEIGHT keeps its previous value.
            e1.printStackTrace();
        }
    }


    public static boolean isNavigationBarShow(Activity activity)
    {
        boolean flag = false;
        Resources rs = activity.getResources();
        // Looks up the framework's config_showNavigationBar boolean; returns false when that
        // resource does not exist.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0)
        {
            LogManager.logE(Utilities.class, rs.getBoolean(id)+"");
            flag = rs.getBoolean(id);
        }
        return flag;
    }

    public static void getBottomBarHeight(Activity activity) {
        Resources rs = activity.getResources();
        // Stores the framework's navigation_bar_height in pixels whether or not the bar is shown;
        // the field is left unchanged when the resource is missing.
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
        {
            Utilities.STATUS_BOTTOM_BAR_HEIGHT = rs.getDimensionPixelSize(id);
            LogManager.logE(Utilities.class, rs.getDimensionPixelSize(id)+"");
        }
    }

    public static String getSdcardPath(String tempPath) {
        // Joins tempPath onto the external storage root, for example "game/x.apk" gives
        // "<root>/game/x.apk", and falls back to "/sdcard/" when the root is null or missing; no
        // directory is created.
        final File extDir = Environment.getExternalStorageDirectory();
        if (extDir != null && extDir.exists()) {
            return extDir + "/" + tempPath;
        } else {
            return "/sdcard/" + tempPath;
        }
    }

    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input: 10 dp
        // at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, which is 33.
        return (int) (px / scale + 0.5f);
    }

    public static int getProgress(long fileSize,long totalSize){
        // Returns an integer percentage from 0 to 100; 0 when either size is not positive or when
        // fileSize exceeds totalSize.
        if (fileSize<=0||totalSize<=0) {
            return 0;
        }else if (fileSize>totalSize) {
            return 0;
        }else{
            // The multiply by 100 happens before the division in long arithmetic, so 512 of 2048
            // gives 25 rather than 0.
            return (int) (100 * fileSize/totalSize);
        }
    }

    /**
     * 字节转换单位
     * 请输入一个长度用于计算转换单位
     * @return
     */
    public static String getUnitsByBytes(long length){
        String result=null;
        double tempd=0;
        // Picks the largest 1024-based unit that leaves a value of at least 1. For example, 500
        // gives "500B", 1536 gives "1.5KB" and 1048576 gives "1MB".
        if (length<=0) {
            return "0B";
        }else if (length>0&&length<1024) {
            return length+"B";
        }else if (length/1024.0>=1&&length/1024.0<1024) {
            tempd=length/1024.0;
            result=transDouble2String(tempd);
            return result+"KB";
        }else if (length/(1024.0*1024.0)>=1&&length/(1024.0*1024.0)<1024) {
            tempd=length/(1024.0*1024.0);
            result=transDouble2String(tempd);
            return result+"MB";
        }else if (length/(1024.0*1024.0*1024.0)>=1&&length/(1024.0*1024.0*1024.0)<1024) {
            tempd=length/(1024.0*1024.0*1024.0);
            result=transDouble2String(tempd);
            return result+"GB";
        }else{
            // Sizes of 1024 GB or more are not given a unit.
            return "too large";
        }
    }

    /**
     * 将数值进行格式转换 最大两位小数
     * @param d
     * @return
     */
    private static String transDouble2String(double d){
        String result=null;
        // Whole numbers print without decimals, so 1.0 prints as "1" rather than "1.0".
        if(Math.round(d)-d==0){
            result=String.valueOf((long)d);
        }else{
            // Keeps at most two decimals with DecimalFormat's default half-even rounding and the
            // default locale's separator, so 1023.999 prints as "1024".
            DecimalFormat df=new DecimalFormat(".##");
            result=df.format(d);
        }
        return result;
    }
}
