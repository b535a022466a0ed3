/*
 * Tells the tab pager activity which page became selected, and asks the pager for a new layout
 * pass.
 */
package com.ixvabex.library.app;

import android.support.v4.view.ViewPager;

import com.ixvabex.library.widget.AutoFitViewPager;

class TabPagerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TabPagerActivity activity;

    TabPagerPageChangeListener(TabPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.onTabShow(position);
        // Only an AutoFitViewPager gets the extra layout request. A plain ViewPager is left as it
        // is.
        if (activity.viewPager instanceof AutoFitViewPager) {
            activity.viewPager.requestLayout();
        }
    }
}
