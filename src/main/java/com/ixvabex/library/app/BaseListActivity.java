/*
 * Activity that shows a paged list through the inner ListFragment. loadListView stores the adapter
 * and the refresh and load flags, then puts a new ListFragment into the container. When the
 * fragment attaches it keeps this activity. Once its activity is created, it passes the list view
 * to onListViewCreated and installs the stored adapter and flags. Request building and result
 * parsing in the fragment call back to this activity's abstract prepareRequest and requestFinish.
 * request() needs loadListView first, because listFragment is null until then.
 */
package com.ixvabex.library.app;

import android.app.Activity;
import android.os.Bundle;

import com.ixvabex.library.net.Request;
import com.ixvabex.library.net.Result;
import com.ixvabex.library.widget.BaseListAdapter;
import com.ixvabex.library.widget.XListView;

import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity {
	private BaseListAdapter<T> adapter;
	private ListFragment listFragment;
	private boolean refreshable;
	private boolean loadable;

	protected BaseListAdapter<T> getAdapter() {
		return adapter;
	}

	protected abstract Request prepareRequest(int startIndex);

	protected void loadListView(int containerResId, BaseListAdapter<T> adapter) {
		loadListView(containerResId, adapter, true, true);
	}

	protected void loadListView(int containerResId, BaseListAdapter<T> adapter, boolean refreshable, boolean loadable) {
		this.adapter = adapter;
		this.refreshable = refreshable;
		this.loadable = loadable;
		listFragment = new ListFragment();
		loadFragment(containerResId, listFragment);
	}

	protected void onListViewCreated(XListView listView) {
	}

	protected void request() {
		listFragment.request();
	}

	protected abstract List<T> requestFinish(Result result);

	/**
	 * Usable only inside a BaseListActivity, because onAttach casts the host to that type.
	 */
	public static class ListFragment extends BaseListFragment {
		BaseListActivity activity;

		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// onListViewCreated runs before setAdapter, so a subclass can configure the list
			// before the adapter is attached and before the first request is sent when refreshable
			// is true.
			activity.onListViewCreated(getListView());
			setAdapter(activity.getAdapter(), activity.refreshable, activity.loadable);
		}

		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (BaseListActivity) activity;
		}

		protected Request prepareRequest(int startIndex) {
			return activity.prepareRequest(startIndex);
		}

		protected List requestFinish(Result result) {
			return activity.requestFinish(result);
		}
	}

}
