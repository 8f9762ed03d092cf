package cn.emagsoftware.ui.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Stand-in for the emagsoftware framework's ExtraSourceImageDownloader (not served): the UIL
 * downloader for the usual sources (http, file, content, assets, drawable).
 */
public class ExtraSourceImageDownloader extends BaseImageDownloader {

    public ExtraSourceImageDownloader(Context context) {
        super(context);
    }
}
