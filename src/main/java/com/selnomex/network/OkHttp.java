/*
 * Wraps one shared OkHttpClient for asynchronous JSON requests, file downloads and blocking stream
 * or bitmap fetches. getRequest builds each request from a method keyword and params. Asynchronous
 * calls are enqueued with an OkCallBack, which gunzips and Gson-parses the body, or a
 * DownloadCallback, which streams the body into a file. Both callbacks work on OkHttp's threads
 * and post listener calls to the main thread through one Handler. The client trusts a certificate
 * loaded from the app assets when that setup succeeds.
 */
package com.selnomex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.util.LogTools;
import com.selnomex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 描述：封装 OkHttp
 */
public class OkHttp {
    private static final String TAG = OkHttp.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OkHttp mInstance;
    private OkHttpClient mOkHttpClient;
    private Gson mGson;
    private Handler mHandler;

    private OkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //证书
        try {
            // The certificate is read from assets and stored as the only entry of an empty
            // in-memory PKCS12 store, which CustomTrustManager receives as its trust source.
            InputStream ins = SelnomexApplication.getAppContext().getAssets().open("wx_server.crt");
            Certificate cer;
            try {
                cer = CertificateFactory.getInstance("X.509").generateCertificate(ins);
            } finally {
                Utility.closeSafely(ins);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", cer);
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] generateKeyManagers = new TrustManager[]{new CustomTrustManager(keyStore)};
            context.init(null, generateKeyManagers, new SecureRandom());
            builder.sslSocketFactory(context.getSocketFactory());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Connecting may take 20 seconds and each read or write 10; failed connections are not
        // retried.
        mOkHttpClient = builder
                //设置超时
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        mGson = new Gson();
        // Bound to the main looper so every listener call below runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttp getInstance() {
        if (mInstance == null) {
            synchronized (OkHttp.class) {
                if (mInstance == null) {
                    mInstance = new OkHttp();
                }
            }
        }
        return mInstance;
    }

    /**
     * 描述：异步请求
     * @param method 请求方法
     * @param url 请求Url
     * @param params 请求参数
     * @param listener 请求回调
     * @param clazz 请求回调参数
     * @return void
     */
    public <T> void requestNetwork(String method, String url, final OkParams params, final OnRequestListener<T> listener, Class<T> clazz) {
        // Errors while building or enqueuing are only logged; the listener is not called in that
        // case.
        try {
            Request request = getRequest(url, params, method);
            Call call = mOkHttpClient.newCall(request);
            OkCallBack<T> okCallBack = new OkCallBack<T>(listener, clazz);
            call.enqueue(okCallBack);
        }catch (Throwable e) {
            LogTools.e(TAG,e);
        }
    }

    /**
     * 描述：文件下载
     * @param method 请求方法
     * @param url 请求Url
     * @param params 请求参数
     * @param listener 请求回调
     * @param destFileDir 文件目的地
     * @param fileName 文件名
     * @return void
     */
    public <T> void requestDownload(String method, String url, OkParams params, OnDownloadListener listener, String destFileDir,String fileName) {
        // As in requestNetwork, setup errors are only logged and the download listener gets no
        // callback.
        try {
            Request request = getRequest(url, params, method);
            Call call = mOkHttpClient.newCall(request);
            DownloadCallback callback = new DownloadCallback(destFileDir,fileName,listener);
            call.enqueue(callback);
        }catch (Throwable e) {
            LogTools.e(TAG,e);
        }
    }
    /**
     * Turns a response into a T on OkHttp's worker thread and posts the outcome to the main
     * thread.
     */
    private final class OkCallBack<T> implements Callback {

        private OnRequestListener listener;
        private Class<T> clazz;

        public OkCallBack(OnRequestListener listener, Class<T> clazz) {
            this.listener = listener;
            this.clazz = clazz;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            notifyFailure(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The HTTP status is not checked: any body that Gson can parse into clazz is delivered
            // as success, and a parse failure goes to notifyFailure.
            if (response != null) {
                try {
                    ResponseBody body = response.body();
                    String resultStr = "";
                    String encoding = response.header("Content-Encoding");
                    HttpUrl url = call.request().url();
                    // Because getRequest sets Accept-Encoding itself, OkHttp leaves a gzip body
                    // compressed, so it is inflated here when the server says so.
                    if (encoding!=null&&encoding.equalsIgnoreCase("gzip")) {
                        resultStr = getGZIPString(body);
                    }else {
                        resultStr = body.string();
                    }
                    LogTools.e(TAG,url+"\nEncoding->"+encoding);
                    LogTools.e(TAG,url+"\nResponse->"+resultStr);
                    // Parsed before posting, so the main thread only runs the callback.
                    final T t = mGson.fromJson(resultStr, clazz);
                    if(listener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.loadDataSuccess(t);
                            }
                        });
                    }
                }
                catch (final Throwable e) {
                    notifyFailure(e);
                }
            } else {
                notifyFailure(new IOException("EMPTY RESPONSE !"));
            }
        }

        @NonNull
        private String getGZIPString(ResponseBody body) throws IOException {
            GZIPInputStream gis = new GZIPInputStream(body.byteStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));
            StringBuffer result = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            return result.toString();
        }

        /**
         * Logs even when no listener is set; with one, loadDataError runs on the main thread.
         */
        private void notifyFailure(final Throwable e) {
            if(listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.loadDataError(e);
                    }
                });
            }
            LogTools.e(TAG,e);
        }
    }

    /**
     * Saves a response body as fileName under destFileDir and reports the File or a failure on the
     * main thread.
     */
    public class DownloadCallback implements Callback{
        private OnDownloadListener listener;
        private String destFileDir;
        private String fileName;

        public DownloadCallback(String destFileDir,String fileName,OnDownloadListener callback) {
            this.destFileDir = destFileDir;
            this.listener = callback;
            this.fileName = fileName;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onfailure();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            InputStream is = null;
            byte[] buf = new byte[2048];
            int len = 0;
            FileOutputStream fos = null;

            try {
                File file = null;
                File dir = new File(destFileDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                file = new File(dir, fileName);
                file.setWritable(true);

                is = response.body().byteStream();
                if (!response.isSuccessful()) {
                    sendFailure();
                    return;
                }
                fos = new FileOutputStream(file);
                // Copies in 2048-byte chunks until read returns -1; an IOException mid-copy
                // reports failure and may leave a partial file.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                sendSuccess(file);
            } catch (IOException e) {
                sendFailure();
            }
            finally {
                Utility.closeSafely(is);
                Utility.closeSafely(fos);
            }
        }

        private void sendSuccess(final File file) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(file);
                }
            });
        }

        private void sendFailure() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onfailure();
                }
            });
        }

    }

    /**
     * Maps method to a type code: get 2, post 0, post_json 1, get_json 3. Any other keyword leaves
     * -1, so no body is added and the request is a plain GET to url. With null params the method
     * is ignored the same way. Any exception, such as a null method with non-null params, is
     * swallowed and null is returned.
     */
    private Request getRequest(String url, OkParams params, String method) {
        Request request = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder.addHeader("Accept-Encoding","gzip");
            builder.addHeader("Connection", "close");
            int type = -1;
            String tempUrl = url;
            String requestString = params != null ? params.getStringParam(false) : null;
            if(params != null) {
                switch (method) {
                    case "get":
                        type = 2;
                        break;
                    case "post":
                        type = 0;
                        break;
                    case "post_json":
                        type = 1;
                        break;
                    case "get_json":
                        type = 3;
                        break;
                }
                switch (type) {
                    case 0:
                        builder.post(params.getRequestBody());
                        LogTools.e(TAG,method+"-params->"+requestString);
                        break;
                    case 1:
                        builder.post(params.getJsonRequestBody());
                        LogTools.e(TAG,method+"-params—J->"+requestString);
                        break;
                    case 2:
                    case 3:
                        // Both GET variants append "?" and the params string, e.g. url "a/b" with
                        // params string "x=1" gives "a/b?x=1", so url is expected to carry no
                        // query of its own.
                        tempUrl += "?" + requestString;
                        break;
                }
            }
            builder.url(tempUrl);
            LogTools.e(TAG,method+"-url->"+tempUrl);
            request = builder.build();
        } catch (Throwable e){
        }
        return request;
    }

    /**
     * Blocks the calling thread until the response arrives; the caller owns and must close the
     * returned stream. The status is not checked, so an error body is returned the same way.
     */
    public InputStream getSync(String url) throws IOException
    {
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        return response.body().byteStream();
    }
    /**
     * Fetches through getSync on the calling thread and decodes the stream; returns null when the
     * fetch fails or the bytes can't be decoded.
     */
    public Bitmap getBitmapAsyn(String path) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getSync(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Throwable e) {
            LogTools.e(TAG,e);
        } finally {
            Utility.closeSafely(is);
        }
        return bitmap;
    }
}
