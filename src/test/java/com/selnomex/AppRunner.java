package com.selnomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the app under Robolectric: starts the manifest's launcher activity,
 * answers permission requests as a user who allows them, and brings up each activity an activity
 * starts (the previous one is paused, and destroyed when it finished itself).
 */
public final class AppRunner {

    private static AppRunner last;

    private ActivityController<? extends Activity> current;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The app starts with the device's clock at the machine's time, as on a phone (Robolectric's starts near 1970). */
    public AppRunner() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        last = this;
    }

    /**
     * Closes the dialogs and the screens the last runner left open, as leaving the app does: their
     * windows go, so an answer that comes in after the test lays out nothing in the next test's
     * set-up.
     */
    public static void closeLast() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        if (last != null) {
            for (ActivityController<? extends Activity> c : last.opened) {
                if (!c.get().isDestroyed()) {
                    if (c == last.current) {
                        c.pause().stop();
                    }
                    c.destroy();
                }
            }
        }
        last = null;
    }

    public Activity current() {
        return current == null ? null : current.get();
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER. */
    public Activity startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    public Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null) {
            if (current.get().isFinishing()) {
                current.pause().stop().destroy();
            } else {
                current.pause().stop();
            }
        }
        current = Robolectric.buildActivity(cls, intent).setup();
        opened.add(current);
        return current.get();
    }

    /**
     * Lets the app run for up to maxMillis of clock time: the main looper runs its due and delayed
     * work while the network and other threads do theirs. Returns as soon as the current activity
     * starts another one (which is then brought up), or null when none was started in that time.
     */
    public Activity runUntilNextActivity(long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return start(next);
            }
            tick();
        }
        return null;
    }

    /** Runs the app for the given clock time (main looper included). */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
        }
    }

    /** Runs until the condition holds, for at most maxMillis; returns whether it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            tick();
        }
        return condition.getAsBoolean();
    }

    private void tick() throws Exception {
        if (current() != null) {
            grantRequestedPermissions(current(), shadowOf(current()));
        }
        runStartedServices();
        step();
    }

    private static void step() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }

    private ShadowActivity.PermissionsRequest answered;

    private void grantRequestedPermissions(Activity a, ShadowActivity sa) {
        ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
        if (req != null && req != answered) {
            answered = req;
            sa.grantPermissions(req.requestedPermissions);
            int[] results = new int[req.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
    }

    /**
     * Runs each service the app asked to start, as the system would: an IntentService handles its
     * intent on its own thread.
     */
    public void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info == null ? null : info.serviceInfo.name;
            if (name == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** A finger's tap on the middle of a view, sent through its window as a touch would be. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the last toast shown, whether a plain one or one with the app's toast view. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View v = toast.getView();
        if (v != null) {
            android.widget.TextView tv = (android.widget.TextView) v.findViewById(com.zendarel.yiyue.R.id.toast);
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window into target/&lt;name&gt;.png and returns the file. */
    public static File screenshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
