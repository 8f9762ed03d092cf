/*
 * Download result callback; OkHttp invokes both methods on the main thread.
 */
package com.selnomex.network;

import java.io.File;

/**
 * 描述：文件下载 回调
 */
public interface OnDownloadListener {
    void onSuccess(File file);
    void onfailure();
}
