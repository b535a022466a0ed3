/*
 * Switches the fragment to the tab mapped to the clicked view's id, and does nothing when that tab
 * is already current.
 */
package com.ixvabex.library.app;

import android.view.View;

class TabFragmentClickListener implements View.OnClickListener {
    final TabFragment fragment;

    TabFragmentClickListener(TabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int tab = fragment.tabIds.get(v.getId());
        if (fragment.currentTab != tab) {
            fragment.switchTab(tab);
        }
    }
}
