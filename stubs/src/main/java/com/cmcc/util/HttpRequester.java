/*
 * Each call posts on a new thread and sends the handler one message. A reply other than HTTP 200
 * leaves what at IO_ERROR with no obj, so a handler checks what before reading obj. Only a null
 * handler throws ApiException.
 */
package com.cmcc.util;

/*
 * Stand-in for the payment SDK's HttpRequester (com.cmcc.util): POSTs the body to the url on a background
 * thread and hands the reply to the handler (what = REQUEST_OK with the body as obj, or IO_ERROR /
 * MALFORMED_URL; arg1 = mode). No payment server exists, so calls end on the error path.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.migupaysdk.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequester {

    public static final int REQUEST_OK = 1;
    public static final int IO_ERROR = 2;
    public static final int MALFORMED_URL = 3;

    public static void request(String body, String url, int mode, Handler handler) throws ApiException {
        request(null, 0, body, url, mode, handler);
    }

    public static void request(Context context, int retries, final String body, final String url, final int mode,
                               final Handler handler) throws ApiException {
        if (handler == null) throw new ApiException("no handler for " + url);
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(IO_ERROR);
                msg.arg1 = mode;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                        in.close();
                        msg.what = REQUEST_OK;
                        msg.obj = buf.toString("UTF-8");
                    }
                } catch (MalformedURLException e) {
                    msg.what = MALFORMED_URL;
                } catch (IOException e) {
                    msg.what = IO_ERROR;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
