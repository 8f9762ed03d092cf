package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku, a renderer, not served): a
 * plain view that keeps the items added to it and, while started, scrolls each across from the
 * right edge, from its time on the view's clock, one line after another. A tap reports the items
 * under it.
 */
public class DanmakuView extends View {

    private static final long SCROLL_MILLIS = 3800;

    private final Danmakus mItems = new Danmakus();
    private final Map<BaseDanmaku, Integer> mLines = new HashMap<BaseDanmaku, Integer>();
    private final Map<BaseDanmaku, RectF> mShown = new HashMap<BaseDanmaku, RectF>();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private DanmakuContext mContext = DanmakuContext.create();
    private DrawHandler.Callback mCallback;
    private IDanmakuView.OnDanmakuClickListener mClickListener;
    private boolean mRunning;
    private long mStartedAt;
    private long mTimeBase;
    private int mNextLine;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public void setOnDanmakuClickListener(IDanmakuView.OnDanmakuClickListener listener) {
        mClickListener = listener;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mContext = context;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        mItems.addAll((Danmakus) parser.getDanmakus());
        // The prepared() callback arrives on the UI thread through post in this stub; the library
        // calls it from its own drawing thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        // nothing is cached: every frame draws the text
    }

    public void start() {
        if (!mRunning) {
            mStartedAt = SystemClock.uptimeMillis();
            mRunning = true;
            invalidate();
        }
    }

    public void pause() {
        mTimeBase = getCurrentTime();
        mRunning = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void release() {
        pause();
        mItems.clear();
        mLines.clear();
        mShown.clear();
        mCallback = null;
    }

    public long getCurrentTime() {
        return mRunning ? mTimeBase + SystemClock.uptimeMillis() - mStartedAt : mTimeBase;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (mContext.duplicateMergingEnabled) {
            for (BaseDanmaku item : mItems) {
                if (String.valueOf(item.text).equals(String.valueOf(danmaku.text))) {
                    return;
                }
            }
        }
        mItems.add(danmaku);
        invalidate();
    }

    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        if (remeasure) {
            danmaku.paintWidth = 0;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        mTimer.currMillisecond = now;
        if (mCallback != null) {
            mCallback.updateTimer(mTimer);
        }
        long duration = (long) (SCROLL_MILLIS * mContext.scrollSpeedFactor);
        boolean hadItems = !mItems.isEmpty();
        Iterator<BaseDanmaku> it = mItems.iterator();
        while (it.hasNext()) {
            BaseDanmaku item = it.next();
            long elapsed = now - item.time;
            if (elapsed < 0) {
                continue;
            }
            if (elapsed > duration) {
                it.remove();
                mLines.remove(item);
                mShown.remove(item);
                continue;
            }
            mPaint.setTextSize(item.textSize * mContext.scaleTextSize);
            mPaint.setColor(item.textColor);
            if (item.paintWidth == 0) {
                item.paintWidth = mPaint.measureText(String.valueOf(item.text)) + 2 * item.padding;
                item.paintHeight = mPaint.getFontSpacing() + 2 * item.padding;
            }
            Integer line = mLines.get(item);
            if (line == null) {
                // This stub hands out lines in turn and never checks for overlap; the library
                // searches for a line where the item fits.
                int lines = Math.max(1, (int) (getHeight() / item.paintHeight));
                line = mNextLine++ % lines;
                mLines.put(item, line);
                if (mCallback != null) {
                    mCallback.danmakuShown(item);
                }
            }
            float left = getWidth() - (getWidth() + item.paintWidth) * elapsed / duration;
            float top = line * item.paintHeight;
            mShown.put(item, new RectF(left, top, left + item.paintWidth, top + item.paintHeight));
            canvas.drawText(String.valueOf(item.text), left + item.padding,
                    top + item.padding - mPaint.ascent(), mPaint);
        }
        if (hadItems && mItems.isEmpty() && mCallback != null) {
            mCallback.drawingFinished();
        }
        if (mRunning) {
            postInvalidateDelayed(16);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mClickListener != null) {
            Danmakus hit = new Danmakus();
            for (Map.Entry<BaseDanmaku, RectF> e : mShown.entrySet()) {
                if (e.getValue().contains(event.getX(), event.getY())) {
                    hit.add(e.getKey());
                }
            }
            if (!hit.isEmpty()) {
                mClickListener.onDanmakuClick(hit);
                mClickListener.onDanmakuClick(hit.get(hit.size() - 1));
            }
        }
        return super.onTouchEvent(event);
    }
}
