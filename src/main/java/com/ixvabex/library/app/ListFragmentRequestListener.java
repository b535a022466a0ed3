/*
 * Applies the result of one page request to a BaseListFragment, keeping the page number it was
 * created for.
 */
package com.ixvabex.library.app;

import com.ixvabex.library.net.HttpRequest;
import com.ixvabex.library.net.Result;

import java.util.List;

class ListFragmentRequestListener implements HttpRequest.OnRequestListener {
    final BaseListFragment fragment;
    final int page;

    ListFragmentRequestListener(BaseListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onNoResponse(Result result) {
        // Dividers get height 0 while the adapter is empty; otherwise they use the fragment's
        // dividerHeight.
        fragment.listView.setDividerHeight(fragment.adapter.isEmpty() ? 0 : fragment.dividerHeight);
        fragment.listView.loadComplete(false);
    }

    @Override
    public void onRequestFinish(Result result) {
        List items = fragment.requestFinish(result);
        // The second argument is true only for pages after Config.START.
        fragment.adapter.setItems(items, page > Config.START);
        fragment.listView.setDividerHeight(fragment.adapter.isEmpty() ? 0 : fragment.dividerHeight);
        // More loading is offered only if loading is enabled and a full page arrived. For example,
        // fewer than Config.COUNT items ends the list.
        fragment.listView.loadComplete(fragment.loadable && items != null && items.size() >= Config.COUNT);
    }
}
