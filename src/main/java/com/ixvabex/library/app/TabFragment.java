/*
 * Tab switching by hide and show for use inside a fragment. It uses getFragmentManager(), the
 * manager that holds this fragment, for the tab fragments as well. init either restores the saved
 * tags and hides those fragments, or starts an empty tag array. It then stores the container id,
 * maps each tab view id to its index, binds clicks to a TabFragmentClickListener and shows
 * currentTab. switchTab follows the same steps as TabActivity.show, without styling any tab views.
 */
package com.ixvabex.library.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixvabex.library.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class TabFragment extends BaseFragment {
	private String[] fragmentTags;
	private final String fragmentsKey = "fragments";
	private int containerId;
	/**
	 * Package-private so classes in this package can read it. It is not saved in the instance
	 * state, so a recreated fragment starts again at tab 0.
	 */
	int currentTab;
	Map<Integer, Integer> tabIds = new HashMap<Integer, Integer>();

	final void switchTab(int tab) {
		if (beforeTabChange(tab)) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Nothing is hidden when switching to the tab already current, as in the first call
			// from init.
			if (tab != currentTab) {
				Fragment f = getFragmentManager().findFragmentByTag(fragmentTags[currentTab]);
				ft.hide(f);
			}
			Fragment f = null;
			if (!StringUtils.isEmpty(fragmentTags[tab])) {
				f = getFragmentManager().findFragmentByTag(fragmentTags[tab]);
			}
			if (f == null) {
				f = onNewFragment(tab);
				// The tag is the class name plus the index, matching what was saved, so the
				// fragment is found again after recreation.
				fragmentTags[tab] = f.getClass().getName() + tab;
				ft.add(containerId, f, fragmentTags[tab]).commitAllowingStateLoss();
			} else {
				ft.show(f).commitAllowingStateLoss();
			}
			if (currentTab != tab) {
				// Receives the old index, because currentTab is only updated on the next line.
				afterTabChange(tab, currentTab);
				currentTab = tab;
			}
		}
	}

	protected void afterTabChange(int tab, int previousTab) {
	}

	protected boolean beforeTabChange(int tab) {
		return true;
	}

	protected Fragment getCurrent() {
		return fragmentTags == null ? null : getFragmentManager().findFragmentByTag(fragmentTags[currentTab]);
	}

	protected void init(View rootView, int containerId, int[] tabIds, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			fragmentTags = savedInstanceState.getStringArray(fragmentsKey);
			// Restored fragments come back visible, so each one is hidden until switchTab shows
			// it.
			for (String s : fragmentTags) {
				Fragment f = getFragmentManager().findFragmentByTag(s);
				if (f != null) {
					getFragmentManager().beginTransaction().hide(f).commit();
				}
			}
		} else {
			fragmentTags = new String[tabIds.length];
		}
		this.containerId = containerId;
		for (int i = 0; i < tabIds.length; i++) {
			this.tabIds.put(tabIds[i], i);
		}
		// Clicks are looked up only under rootView.
		bindOnClick(rootView, tabIds, new TabFragmentClickListener(this));
		switchTab(currentTab);
	}

	protected abstract Fragment onNewFragment(int index);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray(fragmentsKey, fragmentTags);
	}
}
