/*
 * Covers the library's list widgets under Robolectric. BaseListAdapter and
 * BaseXExpandableListAdapter subclasses inflate one row layout and fill holders through
 * findViewHolder. XListView pulls to refresh and loads more on scroll, passing a start offset to
 * its load listener. Views are measured past an exact height for no-scroll use, and
 * AutoFitViewPager is sized to its current page. DropDownPopMenu is checked with a plain pick
 * callback and again when tied to a BaseListFragment and a title view.
 */
package com.ixvabex.library.widget;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvabex.library.R;
import com.ixvabex.library.app.BaseListFragment;
import com.ixvabex.library.net.Request;
import com.ixvabex.library.net.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    FragmentActivity act;
    /**
     * Offsets passed to the XListView load listener: 0 for a refresh and the item count for
     * load-more.
     */
    List<Integer> loads = new ArrayList<>();

    /**
     * Holder whose fields findViewHolder fills from the inflated pic_row_album views.
     */
    public static class H {
        ImageView pic;
        TextView name;
    }

    class SA extends BaseListAdapter<String> {
        SA(int n) {
            super(act);
            // n of 0 leaves the adapter with no items, so the empty-state checks start from a
            // count of 0.
            if (n > 0) setItems(Collections.nCopies(n, "x"), false);
        }

        class Row {
            TextView name;
        }

        public View getListView(int p, View v, ViewGroup g) {
            // findViewHolder inflates when v is null and stores the holder as the row's tag.
            // rowView is the row it bound.
            findViewHolder(v, R.layout.pic_row_album, H.class).name.setText(getItem(p));
            return rowView;
        }
    }

    class XA extends BaseXExpandableListAdapter {
        XA() { super(act); }
        public int getGroupCount() { return 20; }
        public int getChildrenCount(int g) { return 1; }

        public View getGroupView(int g, boolean e, View v, ViewGroup p) {
            // The boolean picks the slot: true binds groupView, false binds childView.
            findViewHolder(v, R.layout.pic_row_album, H.class, true).name.setText("g" + g);
            return groupView;
        }

        public View getChildView(int g, int c, boolean l, View v, ViewGroup p) {
            findViewHolder(v, R.layout.pic_row_album, H.class, false);
            return childView;
        }
    }

    private static class P {
        ImageView pic;
    }

    public static class F extends BaseListFragment<String> {
        List<Integer> asked = new ArrayList<>();
        /**
         * Records each start offset it is asked for and returns no request, so the test sees what
         * a menu pick triggers without a network call.
         */
        protected Request prepareRequest(int s) { asked.add(s); return null; }
        protected List<String> requestFinish(Result r) { return null; }
    }

    @Before
    public void setUp() {
        act = Robolectric.setupActivity(FragmentActivity.class);
    }

    /**
     * Down at y 0, two moves to y 2000, then up: a long drag that pulls the header far enough to
     * refresh.
     */
    static void pull(XListView lv) {
        for (int[] e : new int[][]{{0, 0}, {2, 2000}, {2, 2000}, {1, 2000}})
            lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
    }

    static String text(TextView t) { return t.getText().toString(); }

    @Test
    public void adaptersRowsPlaceholderAndHolders() {
        SA a = new SA(0);
        assertEquals(0, a.getCount());
        // A null list switches to one disabled placeholder row whose item is null.
        a.setItems(null, false);
        assertEquals(1, a.getCount());
        View empty = a.getView(0, null, null);
        assertSame(a.getEmptyView(), empty);
        assertFalse(a.isEnabled(0));
        assertNull(a.getItem(0));
        a.setItems(asList("a", "b"), false);
        // The placeholder passed as the convert view is not reused; a new row is inflated.
        View row = a.getView(0, empty, null);
        assertNotSame(empty, row);
        H h = (H) row.getTag();
        assertNotNull(h.pic);
        assertEquals("a", text(h.name));
        // A real row is reused for position 1 and rebound to b.
        assertSame(row, a.getView(1, row, null));
        assertEquals("b", text(h.name));
        assertTrue(a.isEnabled(0));
        // true appends, giving a, b, c. modify(2) turns c into z, index 9 is out of range and
        // ignored, and remove(0) drops a, leaving b, z.
        a.setItems(asList("c"), true);
        a.modify(2, "z");
        a.modify(9, "q");
        a.remove(0);
        assertEquals(asList("b", "z"), a.getItems());
        XA x = new XA();
        View g = x.getGroupView(0, false, null, null);
        // Group views are reused across groups and rebound, here to g1.
        assertSame(g, x.getGroupView(1, false, g, null));
        assertEquals("g1", text(((H) g.getTag()).name));
        assertNotNull(((H) x.getChildView(0, 0, true, null, null).getTag()).pic);
        // holders with no public no-arg constructor: an inner class of the adapter, a private class
        assertNotNull(a.findViewHolder(null, R.layout.pic_row_album, SA.Row.class).name);
        assertNotNull(x.findViewHolder(null, R.layout.pic_row_album, P.class, false).pic);
    }

    @Test
    public void xListViewPullLoadMoreAndComplete() {
        XListView lv = new XListView(act);
        lv.setAdapter(new SA(20));
        lv.setOnLoadListener(loads::add);
        pull(lv);
        // The pull triggers a refresh with offset 0 and shows the refreshing header text.
        assertEquals(asList(0), loads);
        assertEquals("正在刷新...", text(lv.headerViewText));
        // loadComplete(true) resets the header and keeps the footer, while false further down
        // removes it and changes the footer text.
        lv.loadComplete(true);
        assertEquals("下拉刷新", text(lv.headerViewText));
        assertEquals(1, lv.getFooterViewsCount());
        // onScroll(first, visible, total): 10+8 stays short of 22, but 14+8 reaches it and asks
        // for more with offset 20. The repeated call adds no second load while one is running.
        lv.onScroll(lv, 10, 8, 22);
        lv.onScroll(lv, 14, 8, 22);
        lv.onScroll(lv, 14, 8, 22);
        assertEquals(asList(0, 20), loads);
        assertEquals("正在刷新...", text(lv.footerViewText));
        lv.loadComplete(false);
        assertEquals(0, lv.getFooterViewsCount());
        assertEquals("点击刷新", text(lv.footerViewText));
        // scrolled away from the top, a drag does not pull from an earlier gesture's start
        lv.onScroll(lv, 5, 8, 21);
        pull(lv);
        assertEquals(2, loads.size());
        // Back at the top, forbidRefresh turns the pull off, so the count stays at 2.
        lv.onScroll(lv, 0, 20, 21);
        lv.forbidRefresh();
        pull(lv);
        assertEquals(2, loads.size());
    }

    @Test
    public void noScrollViewsTakeFullHeight() {
        // Both specs are EXACTLY, yet each no-scroll view reports more than the 100 px offered.
        int w = makeMeasureSpec(300, EXACTLY), h = makeMeasureSpec(100, EXACTLY);
        XListView lv = new XListView(act);
        lv.setAdapter(new SA(20));
        lv.setNoScroll();
        NoScrollGridView gv = (NoScrollGridView) LayoutInflater.from(act).inflate(R.layout.autofit_gridview, null);
        gv.setAdapter(new SA(20));
        NoScrollExpandableListView ev = new NoScrollExpandableListView(act);
        ev.setAdapter(new XA());
        for (View v : new View[]{lv, gv, ev}) {
            v.measure(w, h);
            assertTrue(v.getMeasuredHeight() > 100);
        }
        // ten pages of heights 10..100, of which the pager keeps the current one and its neighbours
        AutoFitViewPager vp = new AutoFitViewPager(act);
        vp.setAdapter(new PagerAdapter() {
            public int getCount() { return 10; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int p) {
                View v = new View(act);
                v.setMinimumHeight(10 * (p + 1));
                c.addView(v);
                return v;
            }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        act.setContentView(vp);
        // The first pass reports 0 and the second reports 10, page 0's minimum height, once the
        // pages exist.
        vp.measure(w, h);
        assertEquals(0, vp.getMeasuredHeight());
        vp.measure(w, h);
        assertEquals(10, vp.getMeasuredHeight());
        vp.layout(0, 0, 300, 10);
        // Page 4 has height 10*(4+1)=50, which the next measure reports.
        vp.setCurrentItem(4);
        vp.measure(w, h);
        assertEquals(50, vp.getMeasuredHeight());
    }

    @Test
    public void dropDownMenuPicksItem() {
        View anchor = new View(act);
        act.setContentView(anchor);
        String[] got = new String[1];
        List<String> l = asList("a", "b", "c");
        // The callback gets an index and the text. Clicking list position 2 yields 1b, so list
        // positions are one ahead of item indexes.
        DropDownPopMenu m = new DropDownPopMenu(act, l, (i, t) -> got[0] = i + t);
        m.show(anchor);
        assertTrue(m.popupWindow.isShowing());
        ((XListView) m.popupWindow.getContentView()).performItemClick(null, 2, 0);
        assertEquals("1b", got[0]);
        assertEquals(1, m.current());
        assertFalse(m.popupWindow.isShowing());
        F f = new F();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        TextView title = new TextView(act);
        // Tied to a fragment, the menu sets the title to the first item. A pick updates the title,
        // and the fragment has then been asked for offset 0 just once.
        m = new DropDownPopMenu(act, title, f, l);
        assertEquals("a", text(title));
        m.show(anchor);
        ((XListView) m.popupWindow.getContentView()).performItemClick(null, 3, 0);
        assertEquals("c", text(title));
        assertEquals(asList(0), f.asked);
    }
}
