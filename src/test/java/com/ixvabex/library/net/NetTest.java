/*
 * Drives HttpRequest, HttpUtils and Upload against a local HTTP server that echoes each request,
 * so assertions read what the client sent from the response text. HttpRequest is built by
 * reflection and given a progress listener. go() queues a GET whose listener records the path on
 * finish, or "no" plus the response code otherwise. The queue tests hold requests at /slow on a
 * semaphore to show four running per lane, FIFO order, background work passing a full foreground
 * lane, and cancel dropping foreground work. The rest cover offline handling, form, JSON and
 * stream bodies, GET queries and multipart uploads.
 */
package com.ixvabex.library.net;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    HttpServer srv;
    String url;
    /**
     * Each /slow request takes one permit before answering, so the test decides when each held
     * request completes.
     */
    Semaphore gate = new Semaphore(0);
    /**
     * Appended from server handler threads, hence synchronized; the order of entries is the
     * arrival order used for the FIFO check.
     */
    List<String> hits = Collections.synchronizedList(new ArrayList<>());
    List<String> done = new ArrayList<>();
    List<String> progress = new ArrayList<>();
    HttpRequest h;
    Application app = RuntimeEnvironment.getApplication();

    // echoes path|method|content type|query|body; /slow waits for the gate, /e answers 500
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port. The cached pool lets several /slow handlers block
        // at once while other paths still answer.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.setExecutor(Executors.newCachedThreadPool());
        srv.createContext("/", x -> {
            String p = x.getRequestURI().getPath(), in = new String(x.getRequestBody().readAllBytes(), UTF_8);
            // Recorded before the gate, so a request held at /slow already counts as a hit.
            hits.add(p);
            if (p.equals("/slow")) gate.acquireUninterruptibly();
            byte[] out = String.join("|", p, x.getRequestMethod(), x.getRequestHeaders().getFirst("Content-Type"),
                    x.getRequestURI().getRawQuery(), in).getBytes(UTF_8);
            // /e answers 500, which drives the client's no-response path.
            x.sendResponseHeaders(p.equals("/e") ? 500 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        srv.start();
        url = "http://127.0.0.1:" + srv.getAddress().getPort();
        // Config.suit() keeps the shared instance null here, so the test makes its own
        java.lang.reflect.Constructor<HttpRequest> c = HttpRequest.class.getDeclaredConstructor();
        c.setAccessible(true);
        h = c.newInstance();
        h.setProgressListener(new HttpRequest.OnProgressListener() {
            public void showProgress(Context ctx) { progress.add("show"); }
            public void hideProgress() { progress.add("hide"); }
        });
    }

    @After
    public void tearDown() {
        // Releases far more permits than any test holds, so no handler is left blocked when the
        // server stops.
        gate.release(100);
        srv.stop(0);
    }

    Request go(String path, boolean back) {
        // The null param map sends a plain GET. back true puts the request in the background lane.
        Request r = new Request(app, url + path, Request.GET, null).setBackstage(back).setOnRequestListener(new HttpRequest.OnRequestListener() {
            public void onRequestFinish(Result res) { done.add(path); }
            public void onNoResponse(Result res) { done.add("no" + res.responseCode); }
        });
        // The four /slow calls share one id and all of them still run, so a repeated id is not
        // rejected.
        r.requestId = path + back;
        h.execute(r);
        return r;
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks run. The final assertTrue makes a timeout fail the test.
     */
    static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    @Test
    public void queueRunsFourPerLaneInFifoOrder() throws Exception {
        // Four /slow calls fill the foreground lane, so /a and /b wait, while /c goes through the
        // background lane.
        for (int i = 0; i < 4; i++) go("/slow", false);
        go("/a", false);
        go("/b", false);
        go("/c", true);
        // Five hits means the four /slow requests plus /c; /a must not have started yet.
        await(() -> done.contains("/c") && hits.size() == 5);
        // Extra wait, so that an /a started too early would have time to reach the server.
        Thread.sleep(200);
        assertFalse(hits.contains("/a"));
        // Freeing one /slow slot lets /a run and then /b, so /b arrives right after /a.
        gate.release(1);
        await(() -> done.contains("/b"));
        assertEquals(hits.indexOf("/a") + 1, hits.indexOf("/b"));
        // /e joins the queue, and releasing the last three /slow requests lets it run and fail
        // with 500.
        go("/e", false);
        gate.release(3);
        // Eight callbacks: four /slow, /a, /b, /c and no500 for /e.
        await(() -> done.size() == 8);
        assertTrue(done.contains("no500"));
        // Progress is shown once for the whole run of foreground requests and hidden once when
        // they are done.
        assertEquals(Arrays.asList("show", "hide"), progress);
    }

    @Test
    public void cancelDropsQueuedForegroundAndFreesTheLane() throws Exception {
        for (int i = 0; i < 4; i++) go("/slow", false);
        go("/a", false);
        go("/c", true);
        // cancel is called while four /slow requests run and /a waits. Afterwards only /c reports,
        // so neither the running foreground requests nor /a call their listeners.
        h.cancel();
        gate.release(4);
        await(() -> progress.contains("hide") && done.contains("/c"));
        assertEquals(Arrays.asList("/c"), done);
        // A new foreground request still gets a slot, so the cancelled requests freed the lane.
        go("/d", false);
        await(() -> done.contains("/d"));
        assertFalse(hits.contains("/a"));
    }

    @Test
    public void taskSkippedByCancelStaysSilentAfterNewExecute() throws Exception {
        List<Runnable> work = new ArrayList<>();
        // Task submissions are collected instead of run, so the test chooses when each one
        // executes.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        go("/a", false);
        h.cancel();
        // The /a task is run only after cancel, and it must neither send nor report.
        work.remove(0).run();
        go("/d", false);
        work.remove(0).run();
        await(() -> done.contains("/d"));
        // The stale /a task stays silent even though a fresh execute for /d came before it ran.
        assertEquals(Arrays.asList("/d"), done);
        assertFalse(hits.contains("/a"));
    }

    @Test
    public void offlineToastsOnlyForForeground() throws Exception {
        assertTrue(HttpUtils.checkConnection(app));
        // Removing the active network makes checkConnection return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(HttpUtils.checkConnection(app));
        // Offline, a background request is dropped without a toast, while a foreground one shows
        // the toast checked below.
        go("/c", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        go("/a", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        // Offline requests never reach the server, never call a listener and never touch progress.
        assertTrue(hits.isEmpty() && done.isEmpty() && progress.isEmpty());
    }

    @Test
    public void httpUtilsBodiesGetAndErrors() {
        // LinkedHashMap keeps a before b, which fixes the order of the form body.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", 1);
        m.put("b", "x y");
        String form = "application/x-www-form-urlencoded";
        // The echo is path|method|type|query|body. The space in "x y" is form-encoded as +, and
        // with no query getRawQuery gives null, which join prints as null.
        assertEquals("/f|POST|" + form + "|null|a=1&b=x+y", HttpUtils.execute(url + "/f", "POST", m, null, "t").json);
        // A map holding HttpUtils.JSON sends that value as a text/json body.
        assertEquals("/j|PUT|text/json|null|{\"k\":1}", HttpUtils.execute(url + "/j", "PUT", Map.of(HttpUtils.JSON, "{\"k\":1}"), null, "t").json);
        // With a STREAM entry the bytes are the whole body and the other entries are left out,
        // though the form content type stays.
        m.put(HttpUtils.STREAM, "raw".getBytes());
        assertEquals("/s|POST|" + form + "|null|raw", HttpUtils.execute(url + "/s", "POST", m, null, "t").json);
        // An empty param map gives response code 0 and no request reaches the server.
        Result r = HttpUtils.execute(url + "/x", "POST", new HashMap<>(), null, "t");
        assertEquals(0, r.responseCode);
        assertFalse(hits.contains("/x"));
        // A 500 answer keeps the status in responseCode and leaves json null.
        r = HttpUtils.execute(url + "/e", "POST", null, null, "t");
        assertEquals(500, r.responseCode);
        assertNull(r.json);
        // descendingMap puts q before n, giving q=a+b&n=2. The GET has no body and no
        // Content-Type, hence the null field and the empty last field.
        assertEquals("/g|GET|null|q=a+b&n=2|", HttpUtils.httpGet(url + "/g", new TreeMap<String, Object>(Map.of("q", "a b", "n", 2)).descendingMap(), null, "t").json);
        assertEquals(500, HttpUtils.httpGet(url + "/e", null, null, "t").responseCode);
    }

    @Test
    public void uploadPostsMultipartForm() throws Exception {
        File f = File.createTempFile("upl", ".txt");
        Files.writeString(f.toPath(), "filebody");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("k", "v");
        m.put("n", 5);
        m.put("f", f);
        // A File[] value adds one part per file, so filebody is sent three times: once for f and
        // twice for fs.
        m.put("fs", new File[]{f, f});
        // The callback receives the request and the tag before it is sent. Here it rewrites the
        // URI to carry the tag as a query.
        Result r = Upload.postForm(url + "/u", m, (post, tag) -> post.setURI(URI.create(url + "/u?tag=" + tag)), "t1");
        assertEquals(200, r.responseCode);
        assertTrue(r.json.startsWith("/u|POST|multipart/form-data; boundary=") && r.json.contains("|tag=t1|"));
        for (String s : new String[]{"name=\"k\"", "\r\n\r\nv\r\n", "name=\"n\"", "\r\n\r\n5\r\n", "name=\"f\"; filename=\"" + f.getName(), "filebody"})
            assertTrue(s, r.json.contains(s));
        // Three occurrences of filebody split the echo into four pieces.
        assertEquals(4, r.json.split("filebody").length);
        // A null callback is accepted, and a 500 answer again leaves json null.
        r = Upload.postForm(url + "/e", m, null, "t2");
        assertEquals(500, r.responseCode);
        assertNull(r.json);
    }
}
