/*
 * Robolectric tests cover three things: a PhotoDialog's three buttons, the permission request each
 * button makes when its permission is denied, and an ImgAddWidget grid that adds photos through
 * the dialog and opens or deletes them. click() builds a new dialog on the test's activity with a
 * limit of 3, presses one button and checks that the dialog closed. Each test then reads from the
 * activity's shadow what that press started. setUp clears the cached storage roots so that each
 * test's Config.uploadCachePath and FileProvider paths come from that test's application.
 */
package com.nortevio.quick_ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixvabex.library.app.BaseActivity;
import com.nortevio.quick_ui.core.OnComplateListener;
import com.nortevio.quick_ui.picture.*;
import com.nortevio.quick_ui.util.Picture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.ArrayList;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS;
import static android.provider.MediaStore.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoWidgetTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own
     * activity.
     */
    BaseActivity act = Robolectric.setupActivity(BaseActivity.class);
    /**
     * The callback is empty; the take-photo case reads the listener's tags field afterwards to get
     * the path of the capture file.
     */
    OnComplateListener l = new OnComplateListener() {
        public void onComplate(int a, int b, Intent c) {}
    };

    @Before
    public void setUp() throws Exception {
        // external storage moves each test: drop the roots FileProvider and Config keep
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        // Reset before setAppContext, so the cache path read later in the test is not one left
        // behind by an earlier test.
        Config.uploadCachePath = null;
        Config.setAppContext(getApplication());
    }

    PhotoDialog click(int id) {
        PhotoDialog d = new PhotoDialog(act);
        // 3 is the picture limit; the gallery intent must carry it as "count" (checked below).
        d.show(3, l);
        d.findViewById(id).performClick();
        // Every button, cancel included, must dismiss the dialog.
        assertFalse(d.isShowing());
        return d;
    }

    @Test
    public void photoDialogTakesSelectsCancels() {
        // Both permissions are granted, so neither button takes the ask-first branch.
        shadowOf(getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        click(R.id.take_photo);
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // Request code 1 is the camera and 2 is the gallery; widgetAddsDeletesPreviews feeds
        // results back under these codes.
        assertEquals(1, r.requestCode);
        Uri u = r.intent.getParcelableExtra(EXTRA_OUTPUT);
        assertEquals("com.nortevio.chaohu.provider", u.getAuthority());
        // The capture file sits directly in uploadCachePath, the press creates that directory, and
        // the content URI ends with the file's name, so the URI and the listener's path name the
        // same file.
        File f = new File((String) l.tags);
        assertEquals(new File(Config.uploadCachePath), f.getParentFile());
        assertTrue(f.getParentFile().isDirectory());
        assertEquals(f.getName(), u.getLastPathSegment());

        click(R.id.select);
        r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(2, r.requestCode);
        assertEquals(3, r.intent.getIntExtra("count", 0));

        click(R.id.cancel);
        // Cancel starts nothing.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
    }

    @Test
    public void takeOrSelectWithoutPermissionOnlyAsks() {
        shadowOf(getApplication()).denyPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        int[] buttons = {R.id.take_photo, R.id.select};
        String[] needs = {CAMERA, WRITE_EXTERNAL_STORAGE};
        for (int i = 0; i < 2; i++) {
            // one screen a request: Android holds one permission request at a time
            act = Robolectric.setupActivity(BaseActivity.class);
            click(buttons[i]);
            // Robolectric records a permission request as a started activity with this action; the
            // next assertion shows that no camera or gallery intent follows it.
            assertEquals(ACTION_REQUEST_PERMISSIONS, shadowOf(act).getNextStartedActivity().getAction());
            assertNull(shadowOf(act).getNextStartedActivity());
            // Each button asks only for its own permission: take_photo asks for CAMERA and select
            // asks for WRITE_EXTERNAL_STORAGE.
            assertArrayEquals(new String[]{needs[i]}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void widgetAddsDeletesPreviews() {
        shadowOf(getApplication()).grantPermissions(CAMERA);
        ImgAddWidget w = new ImgAddWidget(act, null);
        w.init(3, new ArrayList<>(asList(new Picture("/p/0.jpg", true))));
        GridView g = w.findViewById(R.id.gridView);
        ListAdapter ad = g.getAdapter();
        // One picture plus the add cell makes 2 cells.
        assertEquals(2, ad.getCount());
        // Position 1 is the add cell; tapping its picture opens a PhotoDialog.
        ad.getView(1, null, g).findViewById(R.id.pic).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PhotoDialog && d.isShowing());
        d.findViewById(R.id.take_photo).performClick();
        Uri u = shadowOf(act).getNextStartedActivity().getParcelableExtra(EXTRA_OUTPUT);
        // Code 1 with null data appends the capture file at index 1; it is matched by the file
        // name in the URI.
        w.onActivityResult(1, RESULT_OK, null);
        assertEquals(u.getLastPathSegment(), new File(w.getImages().get(1).path).getName());
        // Code 2 appends each picture in the "pics" extra, so /p/2.jpg lands at index 2.
        w.onActivityResult(2, RESULT_OK, new Intent().putParcelableArrayListExtra("pics",
                new ArrayList<>(asList(new Picture("/p/2.jpg", true)))));
        assertEquals("/p/2.jpg", w.getImages().get(2).path);
        // Three pictures reach the limit of 3, so the add cell is gone: 3 cells, not 4.
        assertEquals(3, ad.getCount());

        // Tapping a picture cell opens PreviewActivity with that index and the whole list.
        ad.getView(2, null, g).findViewById(R.id.pic).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("index", 0));
        assertEquals(3, i.getParcelableArrayListExtra("pics").size());

        // Deleting index 0 shifts /p/2.jpg down to index 1 and brings the add cell back: 2
        // pictures + 1 = 3 cells.
        ad.getView(0, null, g).findViewById(R.id.delete).performClick();
        assertEquals(2, w.getImages().size());
        assertEquals("/p/2.jpg", w.getImages().get(1).path);
        assertEquals(3, ad.getCount());
    }
}
