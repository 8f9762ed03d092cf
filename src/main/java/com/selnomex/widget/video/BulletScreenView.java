package com.selnomex.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bullet comments over the video: each text put on it enters at the right edge in the next of
 * LINES rows and moves left until it has left the screen. It moves only between start() and
 * stop(), and stands still while paused.
 */
public class BulletScreenView extends SurfaceView {

    private static final int LINES = 5;
    private static final long FRAME_MILLIS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<float[]> positions = new ArrayList<float[]>();
    private final List<String> texts = new ArrayList<String>();
    private boolean running, paused;
    private int nextLine;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            if (running && !paused) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public BulletScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Adds a bullet; false when the screen is not running or the text is empty. */
    public boolean putText(String text) {
        if (!running || TextUtils.isEmpty(text)) {
            return false;
        }
        float lineHeight = paint.getTextSize() * 1.5f;
        texts.add(text);
        positions.add(new float[]{getWidth(), lineHeight * (nextLine + 1)});
        nextLine = (nextLine + 1) % LINES;
        return true;
    }

    public void start() {
        running = true;
        paused = false;
        removeCallbacks(frame);
        post(frame);
    }

    public void pause() {
        paused = running;
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stop() {
        running = false;
        paused = false;
        removeCallbacks(frame);
        texts.clear();
        positions.clear();
        step();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Moves every bullet left and draws the frame. */
    private void step() {
        float speed = 4 * getResources().getDisplayMetrics().density;
        Iterator<String> text = texts.iterator();
        for (Iterator<float[]> it = positions.iterator(); it.hasNext(); ) {
            float[] p = it.next();
            String t = text.next();
            p[0] -= speed;
            if (p[0] + paint.measureText(t) < 0) {
                it.remove();
                text.remove();
            }
        }
        if (getHolder().getSurface() == null || !getHolder().getSurface().isValid()) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < texts.size(); i++) {
            canvas.drawText(texts.get(i), positions.get(i)[0], positions.get(i)[1], paint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
