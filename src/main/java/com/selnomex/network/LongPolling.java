/*
 * Sends one signed form POST over an HttpURLConnection on a pooled worker thread. It parses the
 * JSON reply with Gson into the given class and reports the result or the error to the listener on
 * that same worker thread. The connection field doubles as a busy flag: startConnection only
 * starts work while it is null. disconnect clears it once the reply is read or a step fails, so a
 * new request can start.
 */
package com.selnomex.network;

import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.google.gson.Gson;
import com.selnomex.util.LogTools;
import com.selnomex.util.UtilHttpSec;
import com.selnomex.util.Utility;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：Http长轮询
 */
public class LongPolling {
    private static final String TAG = "LongPolling";

    private HttpURLConnection connection;
    private Gson gson;
    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Synchronized together with the null check so two callers can't both open a connection; a
     * call made while one is pending returns at once without any callback.
     */
    public synchronized void startConnection(final String url, final OkParams params, final OnRequestListener listener, final Class clazz) {
        if(connection == null) {
            try {
                connection = (HttpURLConnection) HttpInjector.openConnection(new URL(url));
            }catch (Throwable e) {
                // If opening fails the field stays null, so the worker's first setter throws and
                // the error reaches loadDataError.
                LogTools.e(TAG,e);
            }

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Charset", "UTF-8");

                        // The body written below is the string form of the signed result, not of
                        // the params passed in.
                        OkParams signParams = UtilHttpSec.signParams(params);
                        String requestString = signParams.getStringParam(false);
                        BufferedWriter writer = null;
                        OutputStream os = null;
                        try{
                            os = connection.getOutputStream();
                            writer = new BufferedWriter(new OutputStreamWriter(os));
                            writer.write(requestString);
                            writer.flush();
                        }catch (Throwable e){
                            LogTools.e(TAG,e);
                        }finally {
                            Utility.closeSafely(writer);
                            Utility.closeSafely(os);
                        }

                        // Writing through getOutputStream has already opened the connection, so
                        // connect() adds nothing; getInputStream then sends the request and blocks
                        // for the reply.
                        connection.connect();
                        String stringFromInputStream = Utility.getStringFromInputStream(connection.getInputStream());
                        // Cleared right after the body is read, so a new startConnection can begin
                        // while this reply is still being parsed.
                        disconnect();
                        if (gson == null) gson = new Gson();
                        if(listener != null) {
                            listener.loadDataSuccess(gson.fromJson(stringFromInputStream, clazz));
                        }
                    }catch (Throwable e) {
                        // Any failure lands here, including one thrown by loadDataSuccess itself,
                        // so a listener can see both callbacks for one request.
                        if(listener != null) listener.loadDataError(e);
                        disconnect();
                        LogTools.e(TAG,e);
                    }
                }
            };
            mExecutor.execute(thread);
        }
    }

    public void disconnect() {
        if(connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
