/*
 * Tests check the bridge's checkIsUpdateVersion against ApiServer serving a temp directory over
 * HTTPS on port 443. A newer version code brings up an offer dialog. Accepting it shows a
 * ProgressDialog while download-apk/app-release-<name>.apk is copied into the files dir, then
 * starts an install intent. The same version offers nothing, and a missing file gives a toast and
 * leaves no file. up() swaps the JVM-wide default SSL socket factory for one that trusts the
 * server, and down() restores the saved one so later tests use normal TLS.
 */
package com.nortevio.uiframe.h5;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import com.nortevio.chaohu.activity.HomeActivity;
import com.sun.net.httpserver.HttpsServer;
import apiserver.ApiServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    HomeActivity a;
    Android js;
    HttpsServer s;
    File dir;
    /**
     * This is captured at construction, before up() replaces it.
     */
    SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void up() throws Exception {
        // FileProvider keeps the first test's files dir in a static cache
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        dir = Files.createTempDirectory("api").toFile();
        // APKs come over HTTPS only; the test trusts the server's self-signed certificate
        s = ApiServer.startHttps(443, dir);
        // The default factory is static, which is why down() must put the saved one back.
        HttpsURLConnection.setDefaultSSLSocketFactory(ApiServer.sslContext(dir).getSocketFactory());
        a = Robolectric.setupActivity(HomeActivity.class);
        js = (Android) shadowOf(a.getWebView()).getJavascriptInterface("activity");
    }

    @After
    public void down() {
        s.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
    }

    // accept the offer, wait for the download to end; returns the started intent
    Intent accept(int code, String name) throws Exception {
        js.checkIsUpdateVersion(code, name);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否立即更新？", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download runs off the main thread, so the looper is idled every 20 ms for up to 10 s
        // until the progress dialog closes.
        for (long end = System.currentTimeMillis() + 10000; p.isShowing() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
        assertFalse(p.isShowing());
        // Null when the download fails and nothing is started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // Version name 2.0 maps to the server path download-apk/app-release-2.0.apk.
        File apk = new File(dir, "download-apk/app-release-2.0.apk");
        apk.getParentFile().mkdirs();
        byte[] bytes = "PK apk bytes".getBytes();
        Files.write(apk.toPath(), bytes);
        Intent i = accept(2, "2.0");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The install data is a content URI under the provider's "files" root, not a file path.
        assertEquals("content://com.nortevio.chaohu.provider/files/app-release-2.0.apk", i.getDataString());
        // The downloaded bytes must match the served file exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(a.getFilesDir(), "app-release-2.0.apk").toPath()));
    }

    @Test
    public void sameVersionOffersNothing() {
        // Code 1 matches the installed version, so no dialog appears.
        js.checkIsUpdateVersion(1, "1.0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void missingApkReportsFailure() throws Exception {
        // Version 3.0 has no file: the progress dialog still closes, nothing is started, and no
        // partial APK remains.
        assertNull(accept(3, "3.0"));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getFilesDir(), "app-release-3.0.apk").exists());
    }
}
