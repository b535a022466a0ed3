/*
 * Passes each XListView page-load request to the owning BaseListFragment's requestPage, with true
 * and the requested page number.
 */
package com.ixvabex.library.app;

import com.ixvabex.library.widget.XListView;

class BaseListFragmentLoadListener implements XListView.OnLoadListener {
    final BaseListFragment fragment;

    BaseListFragmentLoadListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void load(int page) {
        fragment.requestPage(true, page);
    }
}
