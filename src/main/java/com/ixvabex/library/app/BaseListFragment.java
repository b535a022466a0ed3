/*
 * Fragment that shows an XListView inflated from R.layout.listview and fills it page by page using
 * requests that subclasses build. setAdapter attaches the adapter and a
 * BaseListFragmentLoadListener. When refreshable is true it also requests the first page at
 * Config.START. requestPage builds a Request for a start index and runs it with a
 * ListFragmentRequestListener, which gets this fragment and that index. setAdapter must come after
 * onCreateView, because it reads listView.
 */
package com.ixvabex.library.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvabex.library.R;
import com.ixvabex.library.net.Request;
import com.ixvabex.library.net.Result;
import com.ixvabex.library.widget.BaseListAdapter;
import com.ixvabex.library.widget.XListView;

import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment {
	BaseListAdapter<T> adapter;
	/**
	 * Captured from the list view when the adapter is set.
	 */
	int dividerHeight;
	boolean loadable;
	XListView listView;

	/**
	 * The backstage flag goes to Request.setBackstage. When prepareRequest returns null, nothing
	 * is sent and the list leaves its loading state through loadComplete(false).
	 */
	final void requestPage(boolean backstage, final int startIndex) {
		Request request = prepareRequest(startIndex);
		if (null != request) {
			request.setBackstage(backstage).setOnRequestListener(new ListFragmentRequestListener(this, startIndex)).execute();
		} else {
			listView.loadComplete(false);
		}
	}

	protected BaseListAdapter<T> getAdapter() {
		return adapter;
	}

	protected XListView getListView() {
		return listView;
	}

	protected abstract Request prepareRequest(int startIndex);

	/**
	 * Returns true only when position 0 is the first visible row and that row's top edge is at 0.
	 * It returns false when the list has no child views.
	 */
	public boolean isTop() {
		if (listView.getFirstVisiblePosition() == 0) {
			View firstVisibleItem = listView.getChildAt(0);
			if (firstVisibleItem != null && firstVisibleItem.getTop() == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (XListView) inflater.inflate(R.layout.listview, container, false);
		return listView;
	}

	public void request() {
		// Always loads the first page, with backstage set to false.
		requestPage(false, Config.START);
	}

	protected abstract List<T> requestFinish(Result result);

	protected void setAdapter(BaseListAdapter<T> adapter) {
		setAdapter(adapter, true, true);
	}

	protected void setAdapter(BaseListAdapter<T> adapter, boolean refreshable, boolean loadable) {
		this.adapter = adapter;
		this.loadable = loadable;
		dividerHeight = listView.getDividerHeight();
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new BaseListFragmentLoadListener(this));
		if (refreshable) {
			request();
		}
	}

}
