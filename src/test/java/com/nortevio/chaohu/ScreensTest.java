/*
 * Starts the app's activities under Robolectric and drives them through their WebView clients and
 * the Android JavaScript bridge, checking toasts, started intents and result codes. bridge() reads
 * the object registered as activity on a screen's WebView; a null result means the current page
 * got no bridge. StopShadow replaces WebView's shadow in one test to record stopLoading. Static
 * state such as AppRegister.api is cleared before it is checked.
 */
package com.nortevio.chaohu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.*;
import com.nortevio.chaohu.activity.*;
import com.nortevio.chaohu.tencent.MyIUiListener;
import com.nortevio.chaohu.wxapi.*;
import com.nortevio.uiframe.h5.Android;
import com.nortevio.uiframe.ui.BaseWebActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.util.Timer;
import java.util.TimerTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

// App screens: start offline, home back, links, login, share, WeChat
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static final String LOGIN = "file:///android_asset/login.html";

    /**
     * Returns null when the screen's current page has no bridge attached.
     */
    static Android bridge(BaseWebActivity a) {
        return (Android) shadowOf(a.getWebView()).getJavascriptInterface("activity");
    }

    @Test
    public void offlineStartToasts() {
        // The app's own Application class, whose onCreate is run again after the network is
        // removed.
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertNull(getTextOfLatestToast());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.onCreate();
        assertEquals("无法连接到网络，请检查网络设置", getTextOfLatestToast());
    }

    @Test
    public void homeBack() {
        HomeActivity h = setupActivity(HomeActivity.class);
        // The first back press only warns. The second finishes with result code 100.
        h.onBackPressed();
        assertEquals("再按一次退出系统", getTextOfLatestToast());
        assertFalse(h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
        assertEquals(100, shadowOf(h).getResultCode());
    }

    @Test
    public void links() {
        HomeActivity h = setupActivity(HomeActivity.class);
        WebView w = h.getWebView();
        WebViewClient c = shadowOf(w).getWebViewClient();
        // other opens TitleActivity, window NoTitleActivity and detail DetailActivity. The part
        // after the colon resolves to the asset login page.
        String[] p = {"other", "window", "detail"};
        Class<?>[] s = {TitleActivity.class, NoTitleActivity.class, DetailActivity.class};
        for (int i = 0; i < 3; i++) {
            assertTrue(c.shouldOverrideUrlLoading(w, p[i] + ":login.html"));
            Intent n = shadowOf(h).getNextStartedActivity();
            assertEquals(s[i].getName(), n.getComponent().getClassName());
            assertEquals(LOGIN, n.getStringExtra("url"));
        }
        // a page from outside the app gets no bridge, in the same view or a new screen
        assertNotNull(bridge(h));
        assertFalse(c.shouldOverrideUrlLoading(w, "http://remote.example/"));
        assertNull(bridge(h));
        BaseWebActivity r = buildActivity(TitleActivity.class, new Intent().putExtra("url", "http://remote.example/")).setup().get();
        assertNull(bridge(r));
        // A scheme with no path and an unknown command are not handled and start nothing.
        assertFalse(c.shouldOverrideUrlLoading(w, "other:"));
        assertFalse(c.shouldOverrideUrlLoading(w, "command:x"));
        assertNull(shadowOf(h).getNextStartedActivity());
        for (Class<? extends BaseWebActivity> t : new Class[]{TitleActivity.class, DetailActivity.class}) {
            BaseWebActivity a = buildActivity(t, new Intent().putExtra("url", LOGIN)).setup().get();
            assertEquals(LOGIN, shadowOf(a.getWebView()).getLastLoadedUrl());
            // The title reported by the chrome client becomes the action bar title.
            shadowOf(a.getWebView()).getWebChromeClient().onReceivedTitle(a.getWebView(), "T");
            assertEquals("T", a.getSupportActionBar().getTitle());
        }
    }

    // records stopLoading(), which ShadowWebView does not track
    @Implements(WebView.class)
    public static class StopShadow extends ShadowWebView {
        /**
         * Static so the test can read it, and reset at the test's start because it outlives the
         * shadow instances.
         */
        static boolean stopped;

        @Implementation
        protected void stopLoading() { stopped = true; }
    }

    @Test
    @Config(shadows = StopShadow.class)
    public void slowPageStopsAfter3s() throws Exception {
        StopShadow.stopped = false;
        HomeActivity h = setupActivity(HomeActivity.class);
        WebView w = h.getWebView();
        shadowOf(w).getWebViewClient().onPageStarted(w, LOGIN, null);
        // a second page start cancels the first page's timer
        Timer first = ReflectionHelpers.getField(h, "timer");
        shadowOf(w).getWebViewClient().onPageStarted(w, LOGIN, null);
        // Scheduling on a cancelled Timer throws IllegalStateException, which is how this proves
        // the first timer was cancelled.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() { public void run() {} }, 1));
        long t = System.currentTimeMillis();
        // Waits up to 10 s. stopLoading must come after roughly 3 s, with 100 ms of slack for
        // timer timing.
        while (!StopShadow.stopped && System.currentTimeMillis() - t < 10000) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(StopShadow.stopped);
        assertTrue(System.currentTimeMillis() - t >= 2900);
    }

    @Test
    public void loginReturnsToCaller() {
        HomeActivity h = setupActivity(HomeActivity.class);
        WebView w = h.getWebView();
        // Names f as the page function for results; the last loaded URL shows it called with 0 and
        // -100.
        bridge(h).onEventListener("onActivityResult", "f");
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "command:login"));
        ShadowActivity.IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
        LoginActivity l = buildActivity(LoginActivity.class, r.intent).setup().get();
        assertEquals(LOGIN, shadowOf(l.getWebView()).getLastLoadedUrl());
        // The bridge's back() finishes the login screen once the main looper runs, and its result
        // is then handed to home by hand.
        bridge(l).back();
        shadowOf(getMainLooper()).idle();
        assertTrue(l.isFinishing());
        shadowOf(h).receiveResult(r.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:(f)(0,-100)", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void share() {
        HomeActivity h = setupActivity(HomeActivity.class);
        Android b = bridge(h);
        // With no WeChat package installed, the share stops at a toast.
        b.shareWechatFriend(0, "t", "d", "http://127.0.0.1:9/i.png", "http://j");
        assertEquals("你还没有安装微信", getTextOfLatestToast());
        // The first round runs without QQ. The second installs a QQ package, so the share goes
        // further and ends with the failure toast.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                PackageInfo qq = new PackageInfo();
                qq.packageName = "com.tencent.mobileqq";
                shadowOf(h.getPackageManager()).installPackage(qq);
            }
            String want = i == 0 ? "你还没有安装QQ" : "分享失败";
            b.shareQQFriend("t", "d", "i", "j");
            assertEquals(want, getTextOfLatestToast());
            // Cleared so the Qzone check cannot pass on the toast left by the QQ share.
            ShadowToast.reset();
            b.shareQzone("t", "d", new String[]{"i"}, "j");
            assertEquals(want, getTextOfLatestToast());
        }
        new MyIUiListener().onComplete(null);
        assertEquals("分享成功", getTextOfLatestToast());
        new MyIUiListener().onCancel();
        assertEquals("取消分享", getTextOfLatestToast());
    }

    @Test
    public void wechatCallbacks() {
        String[] want = {"分享成功", "未知错误"};
        for (int i = 0; i < 2; i++) {
            WXEntryActivity a = buildActivity(WXEntryActivity.class).create().get();
            SendMessageToWX.Resp r = new SendMessageToWX.Resp();
            // errCode 0 gives the success toast and 7 gives the unknown-error toast; the activity
            // finishes either way.
            r.errCode = i * 7;
            a.onResp(r);
            assertEquals(want[i], getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
        // Cleared first, so a non-null value afterwards comes from the receiver.
        AppRegister.api = null;
        new AppRegister().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertNotNull(AppRegister.api);
    }
}
