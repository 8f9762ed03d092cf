package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player, not served). It decodes nothing
 * and has no native libraries to load: a source is "prepared" on the main thread right after
 * prepareAsync (an empty source reports an error instead), the position is a clock that runs while
 * started, and the length of a stream is unknown (0), so playback only ends when it is stopped.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private boolean mPlaying;
    private long mPosition;
    private long mStartedAt;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        // no native code: the loader is never asked to load anything
    }

    public static void native_profileBegin(String libName) {
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mDataSource)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                    }
                } else if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mPlaying = true;
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
    }

    public void seekTo(long msec) {
        mPosition = msec;
        mStartedAt = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        return mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }

    public long getDuration() {
        return 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
    }
}
