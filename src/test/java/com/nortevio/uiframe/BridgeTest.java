/*
 * Robolectric tests call the JavaScript interface that HomeActivity's WebView registers under
 * "activity" directly, as page script would. They check the effects through shadows: toasts,
 * loaded javascript: URLs, started intents, window flags, dialogs, location and cache files. setUp
 * nulls the instance statics of GPS and GPSLocationManager before building the activity, so
 * location state from one test does not carry into the next. Many bridge calls post work to the
 * main looper, so tests idle it before asserting. The last test covers GpsMainActivity: its page
 * load, its permission request and its location updates across two lifecycles.
 */
package com.nortevio.uiframe;

import android.app.*;
import android.content.Intent;
import android.graphics.Color;
import android.location.*;
import android.provider.Settings;
import com.nortevio.chaohu.GpsMainActivity;
import com.nortevio.chaohu.activity.*;
import com.nortevio.uiframe.h5.Android;
import com.nortevio.uiframe.tool.GPS;
import com.nortevio.uiframe.tool.gps.GPSLocationManager;
import com.nortevio.uiframe.ui.BaseWebActivity;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

// Bridge calls, made as a page would, and GpsMainActivity
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    HomeActivity home;
    Android b;

    @Before
    public void setUp() {
        // GPS keeps its first activity in statics: start each test without it
        setStaticField(GPS.class, "instance", null);
        setStaticField(GPSLocationManager.class, "instance", null);
        home = Robolectric.setupActivity(HomeActivity.class);
        // The cast lets tests call bridge methods directly instead of through page script.
        b = (Android) shadowOf(home.getWebView()).getJavascriptInterface("activity");
    }

    @Test
    public void info() {
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "id7");
        assertEquals("http://api-gateway.example/report-api/", b.getApiUrl());
        assertEquals(1, b.getAppVersion());
        assertEquals("1.0", b.getAppVersionName());
        // getMacAddress returns the secure ANDROID_ID: the seeded "id7" comes back.
        assertEquals("id7", b.getMacAddress());
        b.toast("hi");
        // No looper idle is needed here; the toast is already recorded when toast() returns.
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheValues() {
        b.setCacheValue("k", "v");
        assertEquals("v", b.getCacheValue("k"));
        b.removeCacheValue("k");
        // A removed key reads back as null.
        assertNull(b.getCacheValue("k"));
    }

    @Test
    public void pageEvents() {
        // A controller of its own lets the test drive the lifecycle; the bridge is taken from that
        // activity, not from home.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Android a = (Android) shadowOf(c.get().getWebView()).getJavascriptInterface("activity");
        // The two forms load differently: "s()" loads as javascript:s(), while "r" is wrapped as
        // javascript:(r)().
        a.onEventListener("onStart", "s()");
        a.onEventListener("onResume", "r");
        ShadowWebView w = shadowOf(c.get().getWebView());
        // After pause and stop, start fires the onStart script again; resume then fires the
        // onResume script.
        c.pause().stop().start();
        assertEquals("javascript:s()", w.getLastLoadedUrl());
        c.resume();
        assertEquals("javascript:(r)()", w.getLastLoadedUrl());
    }

    @Test
    public void window() {
        // The colour is applied through the main looper, hence the idle before reading it.
        b.barColor("#ff0000");
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.RED, home.getWindow().getStatusBarColor());
        b.setStatusBar();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.TRANSPARENT, home.getWindow().getStatusBarColor());
        // This is an exact match: only the light-status-bar and layout-fullscreen flags may be
        // set.
        assertEquals(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, home.getWindow().getDecorView().getSystemUiVisibility());
        // closeActivity starts LoginActivity and CloseAllActivity starts HomeActivity; both
        // replace the task with NEW_TASK|CLEAR_TASK.
        for (Class<?> c : new Class<?>[]{LoginActivity.class, HomeActivity.class}) {
            if (c == HomeActivity.class) b.CloseAllActivity(); else b.closeActivity();
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(c.getName(), i.getComponent().getClassName());
            assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        }
        // back() finishes the activity with RESULT_CANCELED.
        b.back();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());

        // A new activity is needed because home is already finishing after back().
        HomeActivity h = Robolectric.setupActivity(HomeActivity.class);
        ((Android) shadowOf(h.getWebView()).getJavascriptInterface("activity")).loginActivity();
        ShadowActivity.IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
        // loginActivity starts LoginActivity for result with code 100 and url "login.html", and
        // finishes the caller.
        assertEquals(100, r.requestCode);
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("login.html", r.intent.getStringExtra("url"));
        assertTrue(h.isFinishing());
    }

    @Test
    public void callNeedsPermission() {
        shadowOf(home.getApplication()).denyPermissions(CALL_PHONE);
        // While CALL_PHONE is denied, call() starts nothing; once it is granted, it starts
        // ACTION_CALL with a tel: URI.
        b.call("10086");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home.getApplication()).grantPermissions(CALL_PHONE);
        b.call("10086");
        shadowOf(getMainLooper()).idle();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
    }

    @Test
    public void datePicker() {
        // The month passes through unchanged: 4 in gives setDate(2024,4,15) out.
        b.showDatePickerDialog(2024, 4, 15);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:(setDate)(2024,4,15)", shadowOf(home.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void gps() {
        shadowOf(home.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager lm = home.getSystemService(LocationManager.class);
        // With the provider off, initGPS shows an alert. Positive opens location settings for
        // result, negative shows a toast, and with the provider on no new alert appears.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        assertFalse(b.isOpen());
        b.initGPS();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        b.initGPS();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("位置信息获取失败，请打开GPS定位服务后再使用", ShadowToast.getTextOfLatestToast());
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        assertTrue(b.isOpen());
        b.initGPS();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        // getLocation is null until a fix arrives, then reads "longitude,latitude": 116.5,39.5.
        assertNull(b.getLocation());
        Location l = new Location(GPS_PROVIDER);
        l.setLongitude(116.5);
        l.setLatitude(39.5);
        shadowOf(lm).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
        assertEquals("116.5,39.5", b.getLocation());
    }

    @Test
    public void appCache() throws IOException {
        // One 1024-byte file goes in the internal cache and one in a subdirectory of the external
        // cache: 2048 bytes, reported as "2.0KB".
        File sub = new File(home.getExternalCacheDir(), "d");
        sub.mkdirs();
        for (File f : new File[]{new File(home.getCacheDir(), "a"), new File(sub, "b")})
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[1024]); }
        assertEquals("2.0KB", b.getCacheDataSize());
        b.removeCacheData();
        // An empty cache reads "0.0Byte", and clearing also removes subdirectories.
        assertEquals("0.0Byte", b.getCacheDataSize());
        assertFalse(sub.exists());
    }

    @Test
    public void gpsMainActivity() {
        String url = "file:///android_asset/index.html";
        ActivityController<GpsMainActivity> c = Robolectric.buildActivity(GpsMainActivity.class, new Intent().putExtra("url", url)).setup();
        GpsMainActivity g = c.get();
        assertEquals(url, shadowOf(g.getWebView()).getLastLoadedUrl());
        // Coarse location is requested before fine, and the order is asserted.
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, shadowOf(g).getLastRequestedPermission().requestedPermissions);
        // a destroyed screen lets GPS go: the next one starts its own updates, stopped at its end
        c.destroy();
        // The second instance has the permissions, so it registers exactly one listener and
        // removes it when destroyed.
        shadowOf(home.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf(home.getSystemService(LocationManager.class));
        c = Robolectric.buildActivity(GpsMainActivity.class, new Intent().putExtra("url", url)).setup();
        assertEquals(1, lm.getLocationUpdateListeners().size());
        c.destroy();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }
}
