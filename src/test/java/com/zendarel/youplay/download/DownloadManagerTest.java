package com.zendarel.youplay.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selnomex.bean.GameBean;
import com.selnomex.util.DownloadUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game download as DownloadButton runs it: DownloadUtils.getRequest(game) with the url the
 * server hands out, DownloadManager.start, then the state the screens read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final int SIZE = 200 * 1024;

    private HttpServer server;
    private final byte[] body = new byte[SIZE];
    private final List<String> ranges = new ArrayList<>();
    /** When set, the first answer stops after half the file until the latch is released. */
    private CountDownLatch hold;
    private Context context;
    private DownloadManager dm;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/game.apk", this::serve);
        server.createContext("/files/missing.apk", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        dm = DownloadManager.Default(context);
        dm.setStoragePath(new File(context.getCacheDir(), "apk").getAbsolutePath());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (ranges) {
            ranges.add(range);
        }
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
        OutputStream out = ex.getResponseBody();
        CountDownLatch h = hold;
        if (h != null && from == 0) {
            out.write(body, 0, SIZE / 2);
            out.flush();
            try {
                h.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(body, SIZE / 2, SIZE - SIZE / 2);
        } else {
            out.write(body, from, SIZE - from);
        }
        out.close();
    }

    private GameBean game(String id, String path) {
        GameBean game = new GameBean();
        game.game_id = id;
        game.name = "Game " + id;
        game.package_version = "1.2";
        game.package_id = "com.example.game" + id;
        game.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return game;
    }

    /** Records the callbacks in order. */
    private static class Recorder extends MyDownloadListener {
        final List<String> calls = new ArrayList<>();
        String finishedPath;
        int errorCode;

        Recorder() {
            super(Recorder.class.getName());
        }

        public void onPending() { calls.add("pending"); }
        public void onRunning() { calls.add("running"); }
        public void onProgress(long sofar, long total) {
            if (!calls.get(calls.size() - 1).equals("progress")) calls.add("progress");
        }
        public void onStop() { calls.add("stop"); }
        public void onError(int code) { errorCode = code; calls.add("error"); }
        public void onCancel(String id) { calls.add("cancel:" + id); }
        public void onFinish(String path) { finishedPath = path; calls.add("finish"); }
    }

    private interface Condition {
        boolean met();
    }

    private void waitFor(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!c.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsGameFileAndRecordsTask() throws Exception {
        Recorder r = new Recorder();
        dm.start(DownloadUtils.getRequest(game("g1", "/files/game.apk")), r);
        assertEquals(1, dm.getDownloadingCount());
        waitFor(() -> r.calls.contains("finish"));

        assertEquals("[pending, running, progress, finish]", r.calls.toString());
        DownloadTaskInfo info = dm.queryDownloadTaskByDownloadId("g1");
        assertTrue(info.isSuccess());
        assertEquals(200, Integer.parseInt(info.dlStatus));
        assertEquals(SIZE, info.dlTotalBytes);
        assertEquals(SIZE, info.dlCurrentBytes);
        assertEquals("1.2", info.dlVersion);
        assertEquals("com.example.gameg1", info.dlObligate_2);
        assertEquals(info.dlDestination, r.finishedPath);
        assertArrayEquals(body, Files.readAllBytes(new File(r.finishedPath).toPath()));
        assertEquals(0, dm.getDownloadingCount());
        assertEquals(1, dm.queryAllDownloadTasks().size());
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        hold = new CountDownLatch(1);
        Recorder r = new Recorder();
        dm.start(DownloadUtils.getRequest(game("g2", "/files/game.apk")), r);
        final File file = new File(dm.queryDownloadTaskByDownloadId("g2").dlDestination);
        waitFor(() -> file.length() == SIZE / 2);

        dm.stop("g2");
        hold.countDown();
        waitFor(() -> r.calls.contains("stop"));
        DownloadTaskInfo paused = dm.queryDownloadTaskByDownloadId("g2");
        assertTrue(paused.isPause());
        assertEquals(1, dm.getDownloadingCount());

        // "Continue" rebuilds the request from the stored task, as DownloadButton does.
        dm.start(DownloadUtils.getRequest(paused), r);
        waitFor(() -> r.calls.contains("finish"));
        assertEquals("bytes=" + (SIZE / 2) + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertTrue(dm.queryDownloadTaskByDownloadId("g2").isSuccess());
        assertEquals(0, dm.getDownloadingCount());
    }

    @Test
    public void serverErrorEndsTaskAndCancelClearsIt() throws Exception {
        Recorder r = new Recorder();
        dm.start(DownloadUtils.getRequest(game("g3", "/files/missing.apk")), r);
        waitFor(() -> r.calls.contains("error"));
        assertEquals(491, r.errorCode);
        DownloadTaskInfo info = dm.queryDownloadTaskByDownloadId("g3");
        assertTrue(info.isError());
        assertEquals(1, dm.getDownloadingCount());

        dm.cancel("g3");
        waitFor(() -> r.calls.contains("cancel:g3"));
        assertNull(dm.queryDownloadTaskByDownloadId("g3"));
        assertFalse(new File(info.dlDestination).exists());
        assertEquals(0, dm.getDownloadingCount());
    }
}
