/*
 * Runs the picture picker screens against a ContentProvider created under the media authority,
 * whose rows point at temp files written by row(). open() fills those rows, starts
 * ImageGridActivity with a pick limit and polls until the grid has cells or a toast appears.
 * cells() lists adapter items and clicks image cells, and done() picks the done menu item and
 * reads the returned paths. The static rows and cursors lists are shared by the provider and the
 * test and cleared on each open(). The collected cursors let a test check that every query's
 * cursor was closed.
 */
package com.nortevio.quick_ui;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevio.quick_ui.core.ToolbarUtils;
import com.nortevio.quick_ui.picture.*;
import com.nortevio.quick_ui.util.Picture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.provider.MediaStore.Images.Media.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static because Robolectric builds the provider from its class, so test state cannot be
     * handed to an instance.
     */
    static List<String[]> rows = new ArrayList<>();
    static List<Cursor> cursors = new ArrayList<>();

    // MediaStore stand-in: rows {path, bucket} in DATE_ADDED order, sizes from the files
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            cursors.add(c);
            for (int i = 0; i < rows.size(); i++) {
                String[] r = rows.get(i);
                // A selection argument filters by album, as an album query does; without one every
                // row is returned.
                if (a != null && !a[0].equals(r[1])) continue;
                Object[] v = new Object[p.length];
                // Each requested column is filled by name. DATA is the path, BUCKET_DISPLAY_NAME
                // the album and SIZE the file length, and any other column gets the row index,
                // which rises with insertion order.
                for (int j = 0; j < p.length; j++)
                    v[j] = p[j].equals(DATA) ? r[0] : p[j].equals(BUCKET_DISPLAY_NAME) ? r[1]
                            : p[j].equals(SIZE) ? (Object) new File(r[0]).length() : i;
                c.addRow(v);
            }
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // a media provider that refuses the query, as without the storage permission
    public static class Denied extends Media {
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { throw new SecurityException(); }
    }

    /**
     * A test may swap this before open() to register a different provider.
     */
    Class<? extends Media> media = Media.class;

    String row(String bucket, int kb) throws Exception {
        File f = tmp.newFile();
        // Writes kb times 1024 zero bytes, so the SIZE column carries the intended size.
        Files.write(f.toPath(), new byte[kb * 1024]);
        rows.add(new String[]{f.getPath(), bucket});
        return f.getPath();
    }

    ImageGridActivity open(int count, String... bucketKb) throws Exception {
        rows.clear();
        cursors.clear();
        for (int i = 0; i < bucketKb.length; i += 2) row(bucketKb[i], Integer.parseInt(bucketKb[i + 1]));
        Robolectric.buildContentProvider(media).create("media");
        ImageGridActivity a = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent(getApplication(), ImageGridActivity.class).putExtra("count", count)).setup().get();
        GridView g = a.findViewById(R.id.gridView);
        // Up to 500 rounds of 20 ms, because the grid fills some time after the activity starts.
        for (int i = 0; i < 500 && g.getAdapter().getCount() == 0 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return a;
    }

    List<Object> cells(ImageGridActivity a, int... click) {
        GridView g = a.findViewById(R.id.gridView);
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) l.add(g.getAdapter().getItem(i));
        // Clicks go to newly created cell views, and each click selects that picture, as done()
        // later shows.
        for (int i : click) g.getAdapter().getView(i, null, g).findViewById(R.id.img).performClick();
        return l;
    }

    List<String> done(ImageGridActivity a) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        List<String> l = new ArrayList<>();
        for (Picture p : shadowOf(a).getResultIntent().<Picture>getParcelableArrayListExtra("pics")) l.add(p.path);
        return l;
    }

    @Test
    public void gridReturnsPickedPics() throws Exception {
        // Three Cam files of 20, 12 and 5 KB with a limit of 2. rows.get(1), the 12 KB file, is
        // the newest one kept, so it is cell 0.
        ImageGridActivity a = open(2, "Cam", "20", "Cam", "12", "Cam", "5");
        // newest first; the 5 KB file is left out
        assertEquals(asList(rows.get(1)[0], rows.get(0)[0]), cells(a, 0, 1));
        assertEquals(asList(rows.get(1)[0], rows.get(0)[0]), done(a));
    }

    @Test
    public void gridCapsAtCountPreviewsAndSwitchesAlbum() throws Exception {
        // With a limit of 1 the grid starts on all pictures, newest first. Cell 0 is the 12 KB Cam
        // file, and the click on cell 1 is refused by the cap.
        ImageGridActivity a = open(1, "Shots", "15", "Cam", "20", "Cam", "12");
        String b = rows.get(2)[0];
        assertEquals(b, cells(a, 0, 1).get(0));
        a.findViewById(R.id.preview).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(b, i.<Picture>getParcelableArrayListExtra("pics").get(0).path);

        a.findViewById(R.id.folder).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        assertEquals("Shots", ((TextView) a.findViewById(R.id.folder)).getText().toString());
        assertEquals(asList(rows.get(0)[0]), cells(a));
        assertEquals(asList(b), done(a));
        // the album scan and each album's query close their cursors
        assertEquals(3, cursors.size());
        for (Cursor c : cursors) assertTrue(c.isClosed());
    }

    @Test
    public void noPhotosToasts() throws Exception {
        // The single 5 KB file is left out as in the first test, so the grid stays empty and the
        // toast appears.
        open(1, "Cam", "5");
        assertEquals("在您手机上没找到照片！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedQueryToastsNoPhotos() throws Exception {
        // The query throws SecurityException, and the screen shows the same toast and stays open.
        media = Denied.class;
        ImageGridActivity a = open(1);
        assertEquals("在您手机上没找到照片！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    PreviewActivity preview(int index) {
        ArrayList<Picture> p = new ArrayList<>();
        // Three pictures marked true; the title needs only the list and the index.
        for (int i = 0; i < 3; i++) p.add(new Picture("/p/" + i + ".jpg", true));
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(getApplication(), PreviewActivity.class)
                .putExtra("index", index).putParcelableArrayListExtra("pics", p)).setup().get();
    }

    @Test
    public void previewTitleFollowsPage() {
        PreviewActivity a = preview(1);
        TextView t = a.findViewById(R.id.toolbar_title);
        // The title is index plus one over the count, so index 1 of 3 shows 2/3.
        assertEquals("2/3", t.getText().toString());
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals("3/3", t.getText().toString());
    }

    @Test
    public void toolbarIsActionBarWithBack() {
        PreviewActivity a = preview(0);
        Toolbar tb = a.findViewById(R.id.toolbar);
        assertEquals("1/3", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // The toolbar's own title stays empty because the text goes to the toolbar_title view.
        assertEquals("", String.valueOf(tb.getTitle()));
        assertNotNull(a.getSupportActionBar());
        // The navigation button is the toolbar's ImageButton child, and clicking it finishes the
        // activity.
        for (int i = 0; i < tb.getChildCount(); i++) {
            View v = tb.getChildAt(i);
            if (v instanceof ImageButton) v.performClick();
        }
        assertTrue(a.isFinishing());
        // a layout whose toolbar has no title view keeps working without a title
        TextView title = a.findViewById(R.id.toolbar_title);
        ((ViewGroup) title.getParent()).removeView(title);
        ToolbarUtils.initToolbar(a, "T");
        ToolbarUtils.setTitle(a, "T");
    }
}
