/*
 * Checks that start-up set up shared state: Setting's preferences, its system context, and both
 * libraries' Config app contexts, all tied to the Robolectric application. It then starts
 * HomeActivity and checks that its WebView loaded the bundled index page with an Android bridge
 * registered under the name activity.
 */
package com.nortevio.chaohu;

import com.nortevio.chaohu.activity.HomeActivity;
import com.nortevio.uiframe.h5.Android;
import com.nortevio.uiframe.tool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsIndexWithBridge() {
        assertNotNull(Setting.sp);
        assertSame(RuntimeEnvironment.getApplication().getBaseContext(), Setting.getSystemContext());
        assertSame(RuntimeEnvironment.getApplication(), com.nortevio.quick_ui.Config.getAppContext());
        assertSame(RuntimeEnvironment.getApplication(), com.ixvabex.library.app.Config.getAppContext());

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ShadowWebView web = shadowOf(home.getWebView());
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("activity") instanceof Android);
    }
}
