/*
 * Helpers that set up an activity's Toolbar as its support action bar, with a custom title view, a
 * back arrow as the up indicator, and fonts set on the title.
 */
package com.nortevio.quick_ui.core;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.nortevio.quick_ui.R;
import com.ixvabex.library.app.BaseActivity;
import com.ixvabex.library.utils.StringUtils;

public class ToolbarUtils {
    public static void initToolbar(BaseActivity activity) {
        // Leaves the title view with whatever text the layout gives it.
        initToolbar(activity, null);
    }
    public static void initToolbar(BaseActivity activity, String title) {
        // Layouts without the toolbar id are skipped, leaving the activity unchanged.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar == null || activity == null) {
            return;
        }

        TextView titleView = (TextView) activity.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            Fonts.setFonts(false, new TextView[]{titleView});
        }

        // A null or empty title keeps the layout's own text; a layout without a title view shows
        // none.
        if (titleView != null && !StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Any expanded action view is collapsed before the toolbar becomes the action bar.
        toolbar.collapseActionView();

        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            // The activity title is cleared so that the action bar's own title does not show next
            // to the toolbar_title view.
            activity.setTitle("");
            activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Changes only the title view's text and font; it does not touch the action bar, so it can be
     * called again after initToolbar.
     */
    public static void setTitle(BaseActivity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar == null || activity == null) {
            return;
        }

        TextView titleView = (TextView) activity.findViewById(R.id.toolbar_title);
        if (titleView != null)
        Fonts.setFonts(false, new TextView[]{titleView});
        if (titleView != null && !StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
