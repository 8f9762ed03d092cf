/*
 * Extends CWWebViewClient with special-scheme handling, error tracking and an end-of-load report.
 * onReceivedError records the error code in the WebView's R.id.web_view_error_code tag.
 * onPageFinished reads that tag to tell an OnWebFinishListener whether the load worked, then
 * resets it to 0 for the next load. URLs go to UriUtils before the parent's own handling, and any
 * SSL error cancels the load.
 */
package com.selnomex.widget.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ixnodor.agent.app.mobile.delegate.CWWebViewClient;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.UriUtils;

/**
 * WebViewClient
 */
public class DefaultWebViewClient extends CWWebViewClient {
        
        private static final String TAG = "WebView";
        
        /**
         * Optional; onPageFinished skips the report while it is null but still resets the error
         * tag.
         */
        private OnWebFinishListener finishListener = null;
        
        public void setOnWebFinishListener(OnWebFinishListener webFinishListener){
            this.finishListener = webFinishListener;
        }
        
        /**
         * Returns true, so WebView does not load the URL itself, when UriUtils handled a special
         * scheme or failed to start an activity for it; that failure also shows an
         * activity-not-found toast. Other URLs get the parent's decision.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = true;
            LogTools.e(TAG,"shouldOverrideUrlLoading,url->"+url);
            try {
                if(UriUtils.handleSpecialScheme(view.getContext(), url)){
                    return override;
                }
            } catch (UriUtils.ActivityNotStartedException e) {
                CommonUnity.showToast(view.getContext(), R.string._activity_not_found);
                return override;
            }
            override = super.shouldOverrideUrlLoading(view, url);
            return override;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	LogTools.e(TAG,"onPageFinished,url->"+url);
            super.onPageFinished(view, url);
            if(finishListener != null){
                // The tag is null before any error was recorded, and WebView's error codes are
                // negative constants, so 0 here means no error.
                Object errorTag = view.getTag(R.id.web_view_error_code);
                int errorCode = errorTag == null ? 0 : ((Integer)errorTag);
                // A clean load is reported as success only while the network is available; with no
                // network the listener hears nothing for this page.
                if(errorCode == 0){
                    //网络连接可用
                    boolean networkAvailable = AndroidUtils.isNetworkAvailable(SelnomexApplication.getAppContext());
                    if(networkAvailable){
                        finishListener.onFinish(true,errorCode);
                    }
                }else{
                    finishListener.onFinish(false,errorCode);
                }
            }
            // Reset after every finished page so an earlier error cannot mark the next load as
            // failed.
            view.setTag(R.id.web_view_error_code,0);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	LogTools.e(TAG,"onReceivedError,errorCode->"+errorCode);
            // Stored rather than reported here; onPageFinished picks it up from the tag.
            view.setTag(R.id.web_view_error_code,errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
        	// Cancelling stops the load for every certificate error, with no per-site exception.
        	handler.cancel();
        }

        /**
         * success is false exactly when an error code was recorded, and errorCode is then that
         * code; on success it is 0.
         */
        public static interface OnWebFinishListener {
            public void onFinish(boolean success, int errorCode);
        }
}
