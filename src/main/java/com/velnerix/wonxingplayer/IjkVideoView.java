/*
 * A SurfaceView that drives one IjkMediaPlayer per path and tracks two states. mCurrentState is
 * what the player is doing; mTargetState is what the caller last asked for. setVideoPath releases
 * any old player, prepares a new one asynchronously and shows the buffering indicator until a
 * callback arrives. Play, pause, seek and position calls reach the player only in PREPARED,
 * PLAYING or PAUSED.
 */
package com.velnerix.wonxingplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.selnomex.widget.video.CellMediaController;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface: plays one path with an IjkMediaPlayer. start() before the player is prepared
 * is remembered and done once it is; a seek before that is done then too.
 */
public class IjkVideoView extends SurfaceView {

    /**
     * ERROR, IDLE and PREPARING are the states in which isInPlaybackState keeps calls away from
     * the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private int mCurrentState = STATE_IDLE;
    /**
     * Set by start, pause, release(true) and errors; onPrepared reads it to decide whether to
     * start.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Pending seek in milliseconds, where 0 means none, so a seek to exactly 0 requested before
     * preparing is not replayed.
     */
    private long mSeekWhenPrepared;
    private IjkMediaPlayer mMediaPlayer;
    private View mBufferingIndicator;
    private CellMediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    // kept for the caller; the player never reports buffering or an end (see IjkMediaPlayer)
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // Passing false keeps the target state, so a view that was playing starts the new path as
        // soon as it is prepared.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Set before the seek and start below, because start checks isInPlaybackState.
                mCurrentState = STATE_PREPARED;
                showBuffering(false);
                if (mSeekWhenPrepared != 0) {
                    // Cleared after use so a later prepare does not seek again.
                    mMediaPlayer.seekTo(mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // The caller's listener runs first, so calling pause() from it cancels a start
                // requested earlier.
                if (mTargetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mCurrentState = STATE_ERROR;
                // Both states become ERROR, so playback calls skip the player until setVideoPath
                // makes a new one.
                mTargetState = STATE_ERROR;
                showBuffering(false);
                // The error counts as handled only when a caller listener exists and returns true.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepareAsync();
        // Until onPrepared or onError changes this, isInPlaybackState is false and seeks are held
        // back.
        mCurrentState = STATE_PREPARING;
        showBuffering(true);
    }

    private boolean isInPlaybackState() {
        // A null player never counts as a playback state, whatever mCurrentState holds.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void start() {
        // Before preparing, only the target is recorded; onPrepared then calls start() again and
        // takes this branch.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mMediaController != null) {
                mMediaController.onStartPlay();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is actually playing is paused, but the target still becomes PAUSED,
        // which cancels a start still pending.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        } else {
            // A second seek before preparing overwrites the first.
            mSeekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        // Clears the target too, so nothing restarts playback until start() is called again.
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when not ready, and narrows the player's long millisecond value to int.
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 marks the duration as unknown because the player is not ready.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        // the stand-in player reports no buffering progress
        return 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        // Reads only the current state, so a pause() before preparing, which changes only the
        // target, leaves this false.
        return mCurrentState == STATE_PAUSED;
    }

    public boolean isPreparing() {
        return mCurrentState == STATE_PREPARING;
    }

    public void setMediaBufferingIndicator(View bufferingIndicator) {
        mBufferingIndicator = bufferingIndicator;
    }

    public void setSimpleMediaController(CellMediaController controller) {
        mMediaController = controller;
    }

    public void setPlayerOnTouchListener(View.OnTouchListener l) {
        setOnTouchListener(l);
    }

    public void setPlayerOnClickListener(View.OnClickListener l) {
        setOnClickListener(l);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /**
     * Loads the player's native libraries from the app's plug-in library folder when the player is
     * loaded dynamically, else from the system's library path.
     */
    public static class PluginedIjkLibLoader implements IjkLibLoader {

        private final Context mContext;
        private final boolean mIsDynamicLoad;

        public PluginedIjkLibLoader(Context context, boolean isDynamicLoad) {
            mContext = context;
            mIsDynamicLoad = isDynamicLoad;
        }

        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            // Dynamic loading takes lib<name>.so from the app's private pluginlib folder by
            // absolute path; otherwise the system resolves the bare name, so "x" maps to libx.so
            // on its library path.
            if (mIsDynamicLoad) {
                File dir = mContext.getDir("pluginlib", Context.MODE_PRIVATE);
                System.load(new File(dir, "lib" + libName + ".so").getAbsolutePath());
            } else {
                System.loadLibrary(libName);
            }
        }
    }
}
