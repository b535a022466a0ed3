/*
 * Resolves the launcher activity of the app's own package from the manifest and starts it through
 * Robolectric's full lifecycle. It then idles the main looper so posted work runs. It prints the
 * activity name, the last URL loaded into the first WebView in its view tree, and the latest
 * toast, with - for any that is absent.
 */
package com.nortevio.chaohu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the manifest's launcher activity under Robolectric and prints
 * what the screen shows. Outside surefire's test name patterns, so only that command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // asSubclass throws if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        System.out.println("activity: " + name);
        System.out.println("page:     " + (webView == null ? "-" : shadowOf(webView).getLastLoadedUrl()));
        System.out.println("toast:    " + (ShadowToast.getTextOfLatestToast() == null ? "-" : ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search from the decor view that returns the first WebView in child order, or
     * null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
