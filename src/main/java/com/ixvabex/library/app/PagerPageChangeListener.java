/*
 * Keeps the activity's tab selection in step with the pager by selecting the tab at each newly
 * shown position.
 */
package com.ixvabex.library.app;

import android.support.v4.view.ViewPager;

class PagerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PagerActivity activity;

    PagerPageChangeListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectTab(position);
    }

}
