/*
 * Exercises the library's base activity, fragment, list, tab, pager and dialog classes through
 * small subclasses declared here. Each test builds a real activity under Robolectric, acts on its
 * views as a user would, runs queued main-looper work with idle, then checks the visible state and
 * the hook calls the subclasses record. Tab rows are built by the tabs helper from generated ids
 * followed by the content view.
 */
package com.ixvabex.library.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvabex.library.R;
import com.ixvabex.library.net.Request;
import com.ixvabex.library.net.Result;
import com.ixvabex.library.widget.BaseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * View.generateViewId gives ids that differ from each other and from build-time resource ids,
     * so tab lookups cannot hit the wrong view.
     */
    static int g() { return View.generateViewId(); }

    /**
     * Runs every task queued on the main looper, so posted fragment transactions and handler work
     * finish before the assertions.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    // tab views with the given ids, then box with boxId
    static LinearLayout tabs(View box, int boxId, int... ids) {
        Context c = box.getContext();
        LinearLayout l = new LinearLayout(c);
        for (int id : ids) {
            TextView t = new TextView(c);
            t.setId(id);
            l.addView(t);
        }
        // The box gets its id before it is added, so finding it by boxId works once the layout is
        // set.
        box.setId(boxId);
        l.addView(box);
        return l;
    }

    /**
     * findViewHolder fills these fields by name; the test checks each one is the view whose id has
     * that name.
     */
    public static class H {
        TextView take_photo, cancel;
    }

    public static class A extends BaseActivity {
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setContentView(R.layout.pic_dialog_add);
        }
    }

    public static class Fr extends BaseFragment {
        public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
            return i.inflate(R.layout.pic_dialog_add, c, false);
        }
    }

    /**
     * Every row is a new empty TextView, which is enough for counting items.
     */
    static class SA extends BaseListAdapter<String> {
        SA(Context c) { super(c); }
        public View getListView(int p, View v, ViewGroup g) { return new TextView(context); }
    }

    public static class LA extends BaseListActivity<String> {
        /**
         * Records the start offset of each page request; results are fed in by hand through
         * ListFragmentRequestListener.
         */
        List<Integer> asked = new ArrayList<>();

        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setContentView(tabs(new FrameLayout(this), R.id.container));
            loadListView(R.id.container, new SA(this));
        }

        protected Request prepareRequest(int s) { asked.add(s); return null; }
        /**
         * Each Result carries the page's list directly in data.
         */
        protected List<String> requestFinish(Result r) { return (List<String>) r.data; }
    }

    public static class TA extends TabActivity {
        /**
         * Three generated tab ids; beforeTabChange vetoes tab 2.
         */
        int[] ids = {g(), g(), g()};
        List<String> log = new ArrayList<>();

        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setContentView(tabs(new FrameLayout(this), R.id.container, ids));
            initTab(ids, 0);
        }

        /**
         * The log records creation as newN and each change as previous>new, which
         * tabsShowHideAndVeto checks in order.
         */
        protected Fragment onNewFragment(int i) { log.add("new" + i); return new Fragment(); }
        protected boolean beforeTabChange(int t) { return t != 2; }
        protected void afterTabChange(int t, int p) { log.add(p + ">" + t); }
    }

    public static class TF extends TabFragment {
        int[] ids = {g(), g()};
        int box = g();

        public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
            return tabs(new FrameLayout(getActivity()), box, ids);
        }

        public void onActivityCreated(Bundle b) {
            super.onActivityCreated(b);
            // init needs the inflated view, so it runs in onActivityCreated, after onCreateView
            // has returned it.
            init(getView(), box, ids, b);
        }

        protected Fragment onNewFragment(int i) { return new Fragment(); }
    }

    // no id resources tab0/tab1/line0 exist: one view with id 0 stands for them, line1 is real
    public static class PA extends PagerActivity {
        List<Integer> shown = new ArrayList<>();

        protected void onCreate(Bundle b) {
            super.onCreate(b);
            // Children are a view with id 0, the line1 view, then the pager.
            setContentView(tabs(new ViewPager(this), R.id.viewPager, 0, R.id.line1));
            initTab(new String[]{"a", "b"});
        }

        protected Fragment onNewFragment(int i) { return new Fragment(); }
        protected void onTabShow(int i) { shown.add(i); }
    }

    // no id resource tabLayout exists: the TabLayout gets id 0, what the lookup by name returns
    public static class TPA extends TabPagerActivity {
        List<Integer> shown = new ArrayList<>();
        TabLayout tl;

        protected void onCreate(Bundle b) {
            super.onCreate(b);
            LinearLayout l = tabs(new ViewPager(this), R.id.viewPager);
            l.addView(tl = new TabLayout(this));
            tl.setId(0);
            setContentView(l);
            initTab(new String[]{"a", "b"});
        }

        protected Fragment onNewFragment(int i) { return new Fragment(); }
        protected void onTabShow(int i) { shown.add(i); }
    }

    @Test
    public void baseHelpersAndExit() {
        // Two live activities for exit to finish, plus one destroyed activity that exit must leave
        // alone.
        A a = setupActivity(A.class), b = setupActivity(A.class);
        // a destroyed activity has left the application's list
        A gone = Robolectric.buildActivity(A.class).setup().destroy().get();
        H h = a.findViewHolder(H.class);
        assertSame(a.findViewById(R.id.take_photo), h.take_photo);
        assertSame(a.findViewById(R.id.cancel), h.cancel);
        // A one-element array lets the lambda count clicks.
        int[] n = {0};
        // Both ids share one listener, so one click on each gives a count of 2.
        a.bindOnClick(new int[]{R.id.select, R.id.cancel}, v -> n[0]++);
        h.cancel.performClick();
        a.findViewById(R.id.select).performClick();
        assertEquals(2, n[0]);
        Fr f = new Fr();
        // Loads into the window's content frame; idle commits the transaction so the fragment's
        // view exists.
        a.loadFragment(android.R.id.content, f);
        idle();
        H fh = f.findViewHolder(f.getView(), H.class);
        assertSame(f.getView().findViewById(R.id.cancel), fh.cancel);
        // The fragment's holder reads its own view tree, so its views differ from the activity's.
        assertNotSame(h.cancel, fh.cancel);
        ((BaseApplication) RuntimeEnvironment.getApplication()).exit();
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(gone.isFinishing());
    }

    /**
     * Builds a result whose data is n copies of "x", a page of size n.
     */
    static Result res(int n) {
        Result r = new Result();
        r.data = Collections.nCopies(n, "x");
        return r;
    }

    @Test
    public void listActivityPages() {
        LA a = setupActivity(LA.class);
        BaseListFragment f = (BaseListFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The first page is asked for at offset 0 during setup.
        assertEquals(asList(0), a.asked);
        new ListFragmentRequestListener(f, 0).onRequestFinish(res(10));
        assertEquals(10, a.getAdapter().getCount());
        // A full page of 10 keeps the footer, meaning more pages may follow.
        assertEquals(1, f.listView.getFooterViewsCount());
        // Visible rows 4 to 12 reach the total of 12, which asks for offset 10, the number of
        // items loaded so far, and leaves no footer.
        f.listView.onScroll(f.listView, 4, 8, 12);
        assertEquals(asList(0, 10), a.asked);
        assertEquals(0, f.listView.getFooterViewsCount());
        // A short page of 3 appends to make 13 and leaves no footer, so no further page is
        // expected.
        new ListFragmentRequestListener(f, 10).onRequestFinish(res(3));
        assertEquals(13, a.getAdapter().getCount());
        assertEquals(0, f.listView.getFooterViewsCount());
        // A result for offset 0 replaces the list; empty data leaves the adapter empty with
        // divider height 0.
        new ListFragmentRequestListener(f, 0).onRequestFinish(res(0));
        assertTrue(a.getAdapter().isEmpty());
        assertEquals(0, f.listView.getDividerHeight());
    }

    @Test
    public void dateTimeDialogReportsPick() {
        Calendar[] got = new Calendar[1];
        // The listener stores the calendar it is handed, for the checks after the dialog closes.
        DateTimePickerDialog d = new DateTimePickerDialog(setupActivity(A.class), c -> got[0] = c, Calendar.getInstance(), true);
        d.show();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2020, 1, 3);
        TimePicker t = d.findViewById(R.id.timePicker);
        t.setHour(7);
        t.setMinute(8);
        // The title follows the picked date, so it contains the year.
        assertTrue(shadowOf(d).getTitle().toString().contains("2020"));
        // The positive button closes the dialog; idle runs the queued work before the calendar is
        // checked.
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        Calendar c = got[0];
        assertEquals(asList(2020, 1, 3, 7, 8), asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    @Test
    public void textListDialogPicksItem() {
        String[] got = new String[1];
        // Height 300 goes to the dialog window; the listener receives index and text.
        TextListDialog d = new TextListDialog(setupActivity(A.class), 300, asList("a", "b"), (i, s) -> got[0] = i + s);
        d.show();
        assertEquals(300, d.getWindow().getAttributes().height);
        ((ListView) d.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        assertEquals("1b", got[0]);
        assertFalse(d.isShowing());
    }

    @Test
    public void tabsShowHideAndVeto() {
        TA a = setupActivity(TA.class);
        Fragment f0 = a.currentFragment();
        // The first tab's fragment is placed in the container.
        assertEquals(R.id.container, f0.getId());
        a.findViewById(a.ids[1]).performClick();
        idle();
        Fragment f1 = a.currentFragment();
        // Switching hides the old fragment instead of removing it.
        assertTrue(f0.isHidden() && !f1.isHidden());
        a.findViewById(a.ids[2]).performClick();
        idle();
        // Clicking vetoed tab 2 keeps the current fragment.
        assertSame(f1, a.currentFragment());
        a.findViewById(a.ids[0]).performClick();
        idle();
        // Returning to tab 0 reuses f0, so the log holds no new2 and no second new0.
        assertTrue(!f0.isHidden() && f1.isHidden());
        assertEquals(asList("new0", "new1", "0>1", "1>0"), a.log);

        FragmentActivity h = setupActivity(FragmentActivity.class);
        TF tf = new TF();
        // commitNow attaches the fragment at once, so onActivityCreated calls init before the
        // click.
        h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tf).commitNow();
        idle();
        Fragment c0 = tf.getCurrent();
        h.findViewById(tf.ids[1]).performClick();
        idle();
        // The new child fragment is placed in the fragment's own box view.
        assertTrue(c0.isHidden() && tf.getCurrent() != c0 && tf.getCurrent().getId() == tf.box);
    }

    @Test
    public void pagersFollowTabs() {
        PA p = setupActivity(PA.class);
        ViewPager vp = p.findViewById(R.id.viewPager);
        vp.setCurrentItem(1);
        idle();
        // The initial page 0 and the move to page 1 each report onTabShow once.
        assertEquals(asList(0, 1), p.shown);
        assertEquals(1, p.getCurrentPagerIndex());
        // line1 is visible while page 1 is current.
        assertEquals(View.VISIBLE, p.findViewById(R.id.line1).getVisibility());
        assertNotNull(p.getFragment(1));
        // a tap moves the pager and shows its tab once (the one view with id 0 stands for tab1)
        vp.setCurrentItem(0);
        p.findViewById(0).performClick();
        idle();
        // Setting page 0, then clicking tab 1, reports 0 and then 1.
        assertEquals(asList(0, 1, 0, 1), p.shown);

        TPA t = setupActivity(TPA.class);
        // Tabs take the titles passed to initTab, in order.
        assertEquals("b", t.tl.getTabAt(1).getText());
        t.tl.getTabAt(1).select();
        idle();
        // Selecting a tab moves the pager; onTabShow fires only for 1, not for the initial page.
        assertEquals(1, t.viewPager.getCurrentItem());
        assertEquals(asList(1), t.shown);
        assertNotNull(t.getFragment(1));
    }

    @Test
    public void appContextSetsUploadPath() {
        // The static value is saved and restored, so other tests see it unchanged.
        String old = Config.uploadCachePath;
        Application app = RuntimeEnvironment.getApplication();
        try {
            Config.uploadCachePath = null;
            Config.setAppContext(app);
            // A null path is filled from external storage and the package name.
            assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/com.nortevio.chaohu/cache/upload", Config.uploadCachePath);
            Config.uploadCachePath = "/x";
            Config.setAppContext(app);
            // A path that is already set is kept.
            assertEquals("/x", Config.uploadCachePath);
        } finally {
            Config.uploadCachePath = old;
        }
    }
}
