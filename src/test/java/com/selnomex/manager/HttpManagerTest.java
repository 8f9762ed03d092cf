/*
 * Checks what HttpManager sends for each request method by pointing it at a local HttpServer that
 * records every request into a queue and answers with replyCode and replyBody. Each test builds
 * params, calls HttpManager.loadData or download with the server's base URL, then takes the
 * recorded request and checks its method, path, content type and fields. For the signed methods,
 * the test recomputes the signature from the decoded fields with expectedXsig. The test then calls
 * awaitCallback, which pumps the Robolectric main looper until the listener fills success or
 * error. Those two fields and onMainThread are state shared between the listener and the test, and
 * replyCode and replyBody must be set before the request goes out.
 */
package com.selnomex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnomex.bean.BaseResponse;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnDownloadListener;
import com.selnomex.network.OnRequestListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What HttpManager puts on the wire for each method, read at a local server, and the request
 * signature (xsig) recomputed here from the rule: MD5 hex of the sorted "key=value" pairs joined
 * by "#", followed by "&" and the app key (MD5 hex of the appid).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * assertSigned requires each of these keys in every signed request, besides xsig itself.
     */
    private static final String[] COMMON_KEYS = {"appid", "apiver", "device", "timestamp", "os", "version_code", "channels"};

    /**
     * One request as the server saw it: query is the raw, still percent-encoded query and is null
     * when the URL has none, and body holds the full request body, read before the reply is sent.
     */
    static class Received {
        String method;
        String path;
        String query;
        String contentType;
        byte[] body;
    }

    private HttpServer server;
    private String base;
    /**
     * The server's handler thread adds to this queue and the test thread polls it, so a blocking
     * queue hands each request across threads.
     */
    private final LinkedBlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /**
     * Volatile because the test thread writes these and the server's handler thread reads them
     * when it replies.
     */
    private volatile int replyCode = 200;
    private volatile String replyBody = "{\"status\":0,\"errmsg\":\"ok\"}";

    /**
     * Set only by the callbacks; awaitCallback loops until one of them is non-null. JUnit makes a
     * new instance for each test method, so they start null in every test.
     */
    private Object success;
    private Throwable error;
    /**
     * True when the latest callback ran on the main looper, which in Robolectric runs posted work
     * only when awaitCallback idles it.
     */
    private boolean onMainThread;

    /**
     * Records which callback fired and on which thread, keeping the decoded response or the
     * failure.
     */
    private final OnRequestListener<BaseResponse> listener = new OnRequestListener<BaseResponse>() {
        @Override
        public void loadDataSuccess(BaseResponse data) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            success = data;
        }

        @Override
        public void loadDataError(Throwable throwable) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = throwable;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so this single handler sees all requests, whatever
        // URL a test builds.
        server.createContext("/", exchange -> {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            r.query = exchange.getRequestURI().getRawQuery();
            r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The whole request body is read before the reply, so a multipart or JSON upload is
            // captured completely.
            r.body = readAll(exchange.getRequestBody());
            received.add(r);
            byte[] out = replyBody.getBytes(StandardCharsets.UTF_8);
            // Sending the exact byte length lets the client know where the body ends without
            // chunking.
            exchange.sendResponseHeaders(replyCode, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        // No executor is set, so the handler runs on the thread that start() creates, away from
        // the test thread.
        server.start();
        // The actual port chosen is read back here. The trailing slash lets tests append paths
        // such as "home".
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getSendsSignedParamsInQuery() throws Exception {
        // The assertions below show that the three arguments come back as maxs, orderby and ut.
        OkParams params = HttpManager.getCommonMaxsListParams("0", "create_at", "u-1");
        HttpManager.loadData(HttpManager.METHOD_GET, base + "videos/elite/", params, listener, BaseResponse.class);

        // Blocks for up to 10 s until the server has recorded the request.
        Received r = take();
        assertEquals("GET", r.method);
        assertEquals("/videos/elite/", r.path);
        // For GET every parameter, signature included, travels in the query string.
        Map<String, String> sent = parseForm(r.query);
        assertEquals("0", sent.get("maxs"));
        assertEquals("create_at", sent.get("orderby"));
        assertEquals("u-1", sent.get("ut"));
        assertEquals("1.0", sent.get("apiver"));
        assertEquals("android", sent.get("os"));
        assertSigned(sent);

        // The reply is the default {"status":0,"errmsg":"ok"}, so success should hold a
        // BaseResponse with status 0, delivered on the main looper.
        awaitCallback();
        assertTrue(onMainThread);
        assertNull(error);
        assertEquals(0, ((BaseResponse) success).status);
        assertEquals("ok", ((BaseResponse) success).errmsg);
    }

    @Test
    public void postSendsSignedForm() throws Exception {
        // Logged out, getEmptyParams puts an empty ut, which signing keeps.
        OkParams params = HttpManager.getFeedBackParams("qq 12345", "fine app");
        HttpManager.loadData(HttpManager.METHOD_POST, base + "suggestion/commit", params, listener, BaseResponse.class);

        Received r = take();
        assertEquals("POST", r.method);
        // A form POST carries nothing in the query; all fields are in the body.
        assertNull(r.query);
        // startsWith because the header may carry a charset parameter after the media type.
        assertTrue(r.contentType, r.contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> sent = parseForm(new String(r.body, StandardCharsets.UTF_8));
        assertEquals("qq 12345", sent.get("contact"));
        assertEquals("fine app", sent.get("content"));
        // The empty ut is still sent as a key, so the recomputed signature includes "ut=" with
        // nothing after it.
        assertEquals("", sent.get("ut"));
        assertSigned(sent);
        awaitCallback();
        assertNotNull(success);
    }

    @Test
    public void postJsonSendsParamsAsIsInJsonBody() throws Exception {
        // No common params are added here, and the JSON check below expects exactly these two
        // keys.
        OkParams params = new OkParams();
        params.put("content", "hello");
        params.put("event_id", "7");
        HttpManager.loadData(HttpManager.METHOD_POST_JSON, base + "events/7/danmu", params, listener, BaseResponse.class);

        Received r = take();
        assertEquals("POST", r.method);
        assertTrue(r.contentType, r.contentType.startsWith("application/json"));
        JSONObject json = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
        // A length of 2 shows that METHOD_POST_JSON adds neither the common keys nor xsig.
        assertEquals(2, json.length());
        assertEquals("hello", json.getString("content"));
        assertEquals("7", json.getString("event_id"));
        awaitCallback();
        assertNotNull(success);
    }

    @Test
    public void postWithFileSendsSignedMultipart() throws Exception {
        File file = File.createTempFile("head", ".jpg");
        byte[] content = "JPEG-BYTES-0123".getBytes(StandardCharsets.US_ASCII);
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(content);
        fos.close();
        OkParams params = new OkParams();
        params.put("ut", "u-2");
        params.put("target_id", "42");
        params.put("type", "logo");
        // A File value among the params is what turns this POST into a multipart upload.
        params.put("file", file);
        HttpManager.loadData(HttpManager.METHOD_POST, base + "upload/upload-small-file", params, listener, BaseResponse.class);

        Received r = take();
        assertEquals("POST", r.method);
        assertTrue(r.contentType, r.contentType.startsWith("multipart/form-data"));
        // Takes everything after "boundary=" (9 characters), e.g. "multipart/form-data;
        // boundary=abc" gives "abc". This relies on the boundary being the last, unquoted
        // parameter.
        String boundary = r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String fileData = null;
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the round trip and
        // compare equal to content decoded the same way.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        // Splitting on the delimiter also yields the preamble and the closing "--" piece. Neither
        // has a blank line, so both are skipped.
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            // The data starts after the blank line (4 chars) and ends before the CRLF (2 chars)
            // that precedes the next delimiter.
            String data = part.substring(split + 4, part.length() - 2);
            // The leading "; " keeps the pattern from matching inside filename="…".
            String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                fileData = data;
                assertEquals("file", name);
            } else {
                fields.put(name, data);
            }
        }
        assertEquals(file.getName(), fileName);
        assertEquals(new String(content, StandardCharsets.ISO_8859_1), fileData);
        assertEquals("u-2", fields.get("ut"));
        assertEquals("42", fields.get("target_id"));
        assertEquals("logo", fields.get("type"));
        // The file part is not in fields, so this passes only when the signature covers the text
        // fields alone.
        assertSigned(fields);
        awaitCallback();
        assertNotNull(success);
    }

    @Test
    public void badReplyReachesLoadDataError() throws Exception {
        // A 500 status with an HTML body must end in loadDataError, still on the main looper.
        replyCode = 500;
        replyBody = "<html>server error</html>";
        HttpManager.loadData(HttpManager.METHOD_GET, base + "home", HttpManager.getEmptyParams("u-3"), listener, BaseResponse.class);

        // Confirms the request really went out before waiting on the callback.
        take();
        awaitCallback();
        assertTrue(onMainThread);
        assertNull(success);
        assertNotNull(error);
    }

    @Test
    public void downloadOfAnErrorPageFailsAndWritesNoFile() throws Exception {
        replyCode = 404;
        replyBody = "<html>not found</html>";
        // nanoTime makes the folder name unique per run, so no leftover file can satisfy or spoil
        // the exists check.
        File dir = new File(System.getProperty("java.io.tmpdir"), "download-" + System.nanoTime());
        HttpManager.download(HttpManager.METHOD_GET, base + "ads/launch.png", HttpManager.getEmptyParams("u-4"), new OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                success = file;
            }

            @Override
            public void onfailure() {
                // Setting error is what lets awaitCallback stop for a failed download.
                error = new Exception("download failed");
            }
        }, dir.getPath(), "launch.png");

        take();
        awaitCallback();
        assertNull(success);
        // The target file must not exist, so the 404 page was not saved under the requested name.
        assertFalse(new File(dir, "launch.png").exists());
    }

    /**
     * Every common key must be present, device must be non-empty, and xsig must match the value
     * recomputed from the same fields.
     */
    private void assertSigned(Map<String, String> sent) throws Exception {
        for (String key : COMMON_KEYS) {
            assertTrue("missing " + key, sent.containsKey(key));
        }
        assertFalse(sent.get("device").isEmpty());
        assertEquals(expectedXsig(sent), sent.get("xsig"));
    }

    /**
     * TreeMap orders keys by natural String order, and xsig is left out of the signed text. For
     * example, {appid=A, os=android, xsig=…} gives md5Hex("appid=A#os=android&" + md5Hex("A")).
     * Values are the decoded ones.
     */
    private static String expectedXsig(Map<String, String> sent) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(sent);
        sorted.remove("xsig");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('#');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append('&').append(md5Hex(sent.get("appid")));
        return md5Hex(sb.toString());
    }

    /**
     * Gives 32 lowercase hex digits. The & 0xff widens each byte to 0–255 before formatting, so -1
     * prints as "ff".
     */
    private static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Splits on "&" and then at the first "=", URL-decoding both sides, so "qq+12345" becomes "qq
     * 12345". Every pair needs an "=", and a repeated key keeps its last value.
     */
    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private Received take() throws InterruptedException {
        // poll returns null after 10 s with no request, which fails the test with the message
        // below.
        Received r = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", r);
        return r;
    }

    /**
     * Robolectric's main looper runs posted callbacks only when idled, so this loop idles it every
     * 20 ms and sleeps to let the background request finish. After 10 s it fails if neither
     * callback fired.
     */
    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (success == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("listener not called", success != null || error != null);
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, so a body of any length is captured
     * whole.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
