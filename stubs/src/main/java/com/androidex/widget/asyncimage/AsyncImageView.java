package com.androidex.widget.asyncimage;

/*
 * Stand-in for the androidex AsyncImageView widget (an ImageView that loads an image URL through a
 * disk cache), which no Maven repository serves. Written from the app's calls, on
 * universal-image-loader 1.9.5.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;

public class AsyncImageView extends ImageView {

    /** Folder of the disk cache, set when the first view is made. */
    public static File mImageDir;

    private ImageListener mImageListener;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private static synchronized void init(Context context) {
        if (mImageDir == null) {
            mImageDir = new File(context.getApplicationContext().getCacheDir(), "images");
        }
        if (!ImageLoader.getInstance().isInited()) {
            mImageDir.mkdirs();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .diskCache(new UnlimitedDiskCache(mImageDir)).build());
        }
    }

    public void setImageListener(ImageListener listener) {
        mImageListener = listener;
    }

    public void setAsyncCacheImage(String url) {
        setAsyncCacheImage(url, 0);
    }

    /** Shows defaultResId (when not 0) while loading and when the url is empty or fails. */
    public void setAsyncCacheImage(final String url, int defaultResId) {
        final ImageListener listener = mImageListener;
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
        if (listener != null) {
            options.postProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    listener.onImageLocalPre(url);
                    return listener.onImageLocalBitmap(url, bitmap);
                }
            });
        }
        ImageLoader.getInstance().displayImage(url, this, options.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                if (listener != null) listener.onImageRemotePre(uri, 0);
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                if (listener != null) listener.onImageRemoteCompleted(uri, false);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                if (listener != null) {
                    listener.onImageRemoteCompleted(uri, true);
                    listener.onImageLocalCompleted(uri, true);
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String uri, View view, int current, int total) {
                if (listener != null && total > 0) listener.onImageRemoteProgressUpdate(uri, current * 100 / total);
            }
        });
    }

    public void cancelLoadImage() {
        ImageLoader.getInstance().cancelDisplayTask(this);
    }

    /** Empties the memory and disk caches. */
    public static void clearCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        } else if (mImageDir != null && mImageDir.listFiles() != null) {
            for (File f : mImageDir.listFiles()) {
                f.delete();
            }
        }
    }

    /** Steps of one load; onImageLocalBitmap returns the bitmap to show. */
    public interface ImageListener {
        void onImageRemotePre(String url, int flag);

        void onImageRemoteProgressUpdate(String url, int percent);

        void onImageRemoteCompleted(String url, boolean success);

        void onImageLocalPre(String url);

        Bitmap onImageLocalBitmap(String url, Bitmap bitmap);

        void onImageLocalCompleted(String url, boolean success);
    }
}
