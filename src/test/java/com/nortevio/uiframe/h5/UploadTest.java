/*
 * Tests cover the bridge's three upload calls, onlyOnepicture, picture(token) and morePicture(n),
 * through the picker dialog, by camera or gallery, to ApiServer on port 80, which stores uploads
 * under dir/upload. flow() runs the call, presses a dialog button, writes a real JPEG for the
 * camera or makes two for the gallery, and delivers the result. It then steps the main looper one
 * task at a time, collecting each distinct uploadedPicUrl script the WebView loads. image()
 * records every written file's bytes in sent. check() matches each reported URL to a stored file
 * and strikes its bytes from sent, so every file must be uploaded exactly once. The failure tests
 * use no server, or one with a fixed reply, and check the status the page gets and the toast
 * shown.
 */
package com.nortevio.uiframe.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import com.nortevio.chaohu.activity.HomeActivity;
import com.nortevio.quick_ui.Config;
import com.nortevio.quick_ui.picture.ImageGridActivity;
import com.nortevio.quick_ui.util.Picture;
import com.nortevio.uiframe.Constants;
import com.sun.net.httpserver.HttpServer;
import apiserver.ApiServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.provider.MediaStore.*;
import static com.nortevio.quick_ui.R.id.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    HomeActivity a;
    Android js;
    HttpServer s;
    File dir;
    /**
     * The bytes are read as ISO-8859-1, so each byte maps to one char and the strings compare byte
     * for byte.
     */
    List<String> sent = new ArrayList<>();

    @Before
    public void up() throws Exception {
        // static paths of an earlier test's storage dirs: take this test's
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Reset before setAppContext, so uploadCachePath follows this test's storage.
        Config.uploadCachePath = null;
        Config.setAppContext(RuntimeEnvironment.getApplication());
        dir = Files.createTempDirectory("api").toFile();
        s = ApiServer.start(80, dir);
        a = Robolectric.setupActivity(HomeActivity.class);
        js = (Android) shadowOf(a.getWebView()).getJavascriptInterface("activity");
        shadowOf(a.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void down() {
        if (s != null) s.stop(0);
    }

    void image(File f, int w) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A w×w JPEG at quality 90; different widths give the two gallery files different
            // bytes.
            Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        sent.add(new String(Files.readAllBytes(f.toPath()), ISO_8859_1));
    }

    // bridge call, dialog button, camera or gallery result; returns what the page was told
    List<String> flow(Runnable call, boolean cam, int count) throws Exception {
        call.run();
        ShadowDialog.getLatestDialog().findViewById(cam ? take_photo : select).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        Intent res = null;
        if (cam) {
            assertEquals(ACTION_IMAGE_CAPTURE, i.getAction());
            // The test writes a 3×3 JPEG at the path the capture URI names, inside
            // uploadCachePath.
            image(new File(Config.uploadCachePath, i.<Uri>getParcelableExtra(EXTRA_OUTPUT).getLastPathSegment()), 3);
        } else {
            assertEquals(ImageGridActivity.class.getName(), i.getComponent().getClassName());
            // The gallery is asked for 1 picture by the single-picture calls and for 5 by
            // morePicture(3).
            assertEquals(count, i.getIntExtra("count", 0));
            ArrayList<Picture> pics = new ArrayList<>();
            for (int w = 1; w < 3; w++) {
                File f = File.createTempFile("pic", ".jpg");
                image(f, w);
                pics.add(new Picture(f.getPath(), true));
            }
            res = new Intent().putParcelableArrayListExtra("pics", pics);
        }
        shadowOf(a).receiveResult(i, RESULT_OK, res);
        // The page is told uploading() before any upload result arrives.
        assertEquals("javascript:uploading()", shadowOf(a.getWebView()).getLastLoadedUrl());
        List<String> got = new ArrayList<>();
        ShadowLooper l = shadowOf(getMainLooper());
        // Tasks run one at a time so that each loaded URL is seen before a later task replaces it;
        // the loop ends when as many URLs as files sent have arrived, or after 10 s.
        for (long end = System.currentTimeMillis() + 10000; got.size() < sent.size() && System.currentTimeMillis() < end; Thread.sleep(20))
            while (!l.isIdle()) {
                l.runOneTask();
                String u = shadowOf(a.getWebView()).getLastLoadedUrl();
                // The last URL stays the same across tasks that load nothing, so repeats are
                // skipped.
                if (u.startsWith("javascript:uploadedPicUrl") && !got.contains(u)) got.add(u);
            }
        return got;
    }

    void check(Runnable call, boolean cam, int count) throws Exception {
        sent.clear();
        for (String u : flow(call, cam, count)) {
            // Escaped slashes are undone first; the pattern accepts only status 200 with a .jpg
            // name.
            Matcher m = Pattern.compile("javascript:uploadedPicUrl\\(200,\"http://api-gateway.example/upload/(\\w+\\.jpg)\"\\)").matcher(u.replace("\\/", "/"));
            assertTrue(u, m.matches());
            // remove fails for bytes never sent or already matched, so a duplicate or foreign
            // upload fails the test.
            assertTrue(sent.remove(new String(Files.readAllBytes(new File(dir, "upload/" + m.group(1)).toPath()), ISO_8859_1)));
        }
        assertTrue(sent.isEmpty());
    }

    @Test
    public void onlyOnepictureUploads() throws Exception {
        check(js::onlyOnepicture, true, 1);
        // a later result, here from the login screen, uploads nothing again
        WebView w = a.getWebView();
        // The login command is intercepted, and its LOGIN result leaves the last uploadedPicUrl as
        // the latest URL: nothing new is uploaded.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "command:login"));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Constants.LOGIN, null);
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:uploadedPicUrl"));
        check(js::onlyOnepicture, false, 1);
    }

    @Test
    public void pictureUploadsWithToken() throws Exception {
        check(() -> js.picture("tk"), true, 1);
        check(() -> js.picture("tk"), false, 1);
    }

    @Test
    public void morePictureUploads() throws Exception {
        check(() -> js.morePicture(3), true, 5);
        check(() -> js.morePicture(3), false, 5);
    }

    @Test
    public void serverDownGives600() throws Exception {
        s.stop(0);
        s = null;
        // With no server, the page gets status 600 and a null URL.
        assertEquals(List.of("javascript:uploadedPicUrl(600, null)"), flow(js::onlyOnepicture, true, 1));
        assertEquals("600:接口错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badRepliesReachThePage() throws Exception {
        s.stop(0);
        int[] status = {500};
        // The same port is bound again with a fixed status and the 4-byte body "busy"; the array
        // lets the handler see the status change below.
        s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        s.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(status[0], 4);
            x.getResponseBody().write("busy".getBytes());
            x.close();
        });
        s.start();
        assertEquals(List.of("javascript:uploadedPicUrl(500, null)"), flow(js::onlyOnepicture, true, 1));
        assertEquals("500:busy", ShadowToast.getTextOfLatestToast());
        // a 200 reply that is no JSON
        status[0] = 200;
        for (Runnable call : new Runnable[]{js::onlyOnepicture, () -> js.picture("tk"), () -> js.morePicture(3)}) {
            ShadowToast.reset();
            // sent is cleared because flow() compares its count against sent to know when to stop.
            sent.clear();
            // Each of the three calls reports 600 when a 200 reply cannot be parsed.
            assertEquals(List.of("javascript:uploadedPicUrl(600, null)"), flow(call, true, 1));
            assertEquals("600:接口错误", ShadowToast.getTextOfLatestToast());
        }
    }
}
