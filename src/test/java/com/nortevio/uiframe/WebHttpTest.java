/*
 * Tests run Api.request, Api.upload and HttpRequest.async against an in-process JDK HttpServer on
 * a free loopback port. The server echoes the request body back with status 500 for path /bad and
 * 200 for everything else. The listener stores the body it receives in got. Because the calls are
 * asynchronous, await() keeps idling the main looper until a condition holds or time runs out.
 * hits counts requests that reach the server, so the offline test can show that none were sent.
 */
package com.nortevio.uiframe;

import android.content.Context;
import android.net.ConnectivityManager;
import com.nortevio.uiframe.net.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

// Web frame HTTP against a local echo server
@RunWith(RobolectricTestRunner.class)
public class WebHttpTest {
    Context ctx = RuntimeEnvironment.getApplication();
    HttpServer server;
    String url, got;
    /**
     * The server thread increments hits and the test thread reads it.
     */
    volatile int hits;
    OnHttpRequestListener l = new OnHttpRequestListener() {
        public void parse(String html) { got = html; }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits++;
            byte[] in = x.getRequestBody().readAllBytes();
            // The declared length equals the body length, so the echo goes out as a fixed-length
            // body.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/bad") ? 500 : 200, in.length);
            x.getResponseBody().write(in);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() { server.stop(0); }

    /**
     * Each turn idles the main looper and then sleeps 20 ms; on timeout it returns quietly and the
     * next assertion reports the failure.
     */
    static void await(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = System.currentTimeMillis(); !done.getAsBoolean() && System.currentTimeMillis() - t < ms; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
    }

    @Test
    public void request() throws Exception {
        Api.request(ctx, url, Collections.singletonMap("a", "x y&z"), l);
        await(() -> got != null, 10000);
        // Form encoding turns the space into + and & into %26: "x y&z" becomes "a=x+y%26z".
        assertEquals("a=x+y%26z", got);
    }

    @Test
    public void upload() throws Exception {
        File f = new File(ctx.getCacheDir(), "p.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("JPEGDATA".getBytes()); }
        Map<String, Object> m = new HashMap<>();
        m.put("f", f);
        m.put("t", "hello");
        Api.upload(ctx, url, m, l);
        await(() -> got != null, 10000);
        // A File value is sent as a multipart file part with its name and image/jpeg type for
        // .jpg; a String value is sent as a plain part.
        assertTrue(got, got.contains("name=\"f\"; filename=\"p.jpg\"") && got.contains("image/jpeg") && got.contains("JPEGDATA"));
        assertTrue(got, got.contains("name=\"t\"") && got.contains("hello"));
    }

    @Test
    public void offlineToastsAndSendsNothing() {
        // With no active network, both calls show the toast at once and send nothing; the idle
        // below flushes any posted work before hits is checked.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Api.request(ctx, url, null, l);
        assertEquals("网络未准备好", getTextOfLatestToast());
        ShadowToast.reset();
        Api.upload(ctx, url, null, l);
        assertEquals("网络未准备好", getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, hits);
        assertNull(got);
    }

    @Test
    public void errorsToastStatusAndText() throws Exception {
        // closed frees its port, so connecting is refused (600); silent listens but never answers
        // (601).
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Each row holds a url, a method selector and the expected "status:text" toast; /bad
        // echoes the form body "a=1" behind 500.
        Object[][] cases = {
                {"http://127.0.0.1:" + closed.getLocalPort() + "/", 1, "600:网络故障"},
                {"http://127.0.0.1:" + silent.getLocalPort() + "/", 1, "601:网络故障"},
                {url + "bad", 1, "500:a=1"},
                {url, 2, "603:未实现的请求方式"},
                {url, 3, "603:未实现的请求方式"}};
        for (Object[] c : cases) {
            ShadowToast.reset();
            int m = (int) c[1];
            // Selector 1 gives (1,1), 2 gives (2,1) and 3 gives (1,3); a 2 in the first slot or a
            // 3 in the second both give 603.
            HttpRequest.async(ctx, new HttpRequestData((String) c[0], m == 2 ? 2 : 1, m == 3 ? 3 : 1, Collections.singletonMap("a", 1)), l);
            await(() -> getTextOfLatestToast() != null, 15000);
            assertEquals(c[2], getTextOfLatestToast());
        }
        // silent stays open until every case has run, so its case keeps a listener that never
        // replies.
        silent.close();
        assertNull(got);
    }
}
