/*
 * Activity that switches fragments in one container by hiding and showing them instead of
 * replacing them. One form of initTab binds clicks on the given tab view ids. The other finds tab
 * views named tab0, tab1 and so on, and styles the chosen tab with selected icons and a selected
 * color. Both map each view id to its tab index, look up the container by the name "container",
 * and show the default tab. Fragment tags are saved in the instance state. onCreate hides the
 * restored fragments so that only show reveals one.
 */
package com.ixvabex.library.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixvabex.library.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class TabActivity extends BaseActivity {

	private TextView[] tabViews;
	private String[] fragmentTags;
	private int[] unselectedIcons;
	private int[] selectedIcons;
	private int containerId;
	private int unselectedColor;
	private int selectedColor;
	/**
	 * Key for the fragment tag array in the saved instance state.
	 */
	private final String fragmentsKey = "fragments";
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> tabIds = new HashMap<Integer, Integer>();
	private int currentTab = 0;

	private TabClickListener clickListener = new TabClickListener();

	/**
	 * Called only when the tab actually changes, with the new index and the one it replaces.
	 */
	protected void afterTabChange(int tab, int previousTab) {}

	/**
	 * Returning false cancels show: nothing is hidden, created or restyled.
	 */
	protected boolean beforeTabChange(int tab) {
		return true;
	}

	protected Fragment currentFragment() {
		return fragmentTags == null ? null : getSupportFragmentManager().findFragmentByTag(fragmentTags[currentTab]);
	}

	protected void initTab(int[] tabIds, int defaultTab) {
		this.currentTab = defaultTab;
		// Tags restored in onCreate are kept, so show finds the fragments that already exist
		// instead of creating duplicates.
		if (fragmentTags == null) {
			fragmentTags = new String[tabIds.length];
		}
		for (int i = 0; i < tabIds.length; i++) {
			this.tabIds.put(tabIds[i], i);
		}
		this.containerId = getResources().getIdentifier("container", "id", getPackageName());
		bindOnClick(tabIds, clickListener);
		show(this.currentTab);
	}

	protected void initTab(int[] unselectedIcons, int[] selectedIcons, int selectedColor, int defaultTab) {
		this.unselectedIcons = unselectedIcons;
		this.selectedIcons = selectedIcons;
		this.selectedColor = getResources().getColor(selectedColor);
		this.currentTab = defaultTab;

		int tabCount = unselectedIcons.length;
		this.tabViews = new TextView[tabCount];
		if (fragmentTags == null) {
			fragmentTags = new String[tabCount];
		}
		this.containerId = getResources().getIdentifier("container", "id", getPackageName());
		for (int i = 0; i < tabCount; i++) {
			int id = getResources().getIdentifier("tab" + i, "id", getPackageName());
			tabIds.put(id, i);
			this.tabViews[i] = (TextView) findViewById(id);
			if (i == 0) {
				// Reads tab 0's color from the layout before the line below restyles it. This
				// value becomes the color for every unselected tab.
				this.unselectedColor = tabViews[i].getCurrentTextColor();
			}
			this.tabViews[i].setTextColor(i == this.currentTab ? this.selectedColor : this.unselectedColor);
			// Only tab i's top drawable is set; the other sides are cleared.
			this.tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, i == this.currentTab ? this.selectedIcons[i] : this.unselectedIcons[i], 0, 0);
			this.tabViews[i].setOnClickListener(this.clickListener);
		}
		show(this.currentTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored fragments all come back in the container. Hiding them here leaves show to
			// reveal just the current one.
			fragmentTags = savedInstanceState.getStringArray(fragmentsKey);
			for (String s : fragmentTags) {
				Fragment f = getSupportFragmentManager().findFragmentByTag(s);
				if (f != null) {
					getSupportFragmentManager().beginTransaction().hide(f).commit();
				}
			}
		}
	}

	protected abstract Fragment onNewFragment(int index);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray(fragmentsKey, fragmentTags);
	}

	protected void setTabIcon(int iconResId, int tab) {
		// Out-of-range indexes are ignored. tabViews exists only after the icon form of initTab.
		if (tab >= 0 && tab < this.tabViews.length) {
			this.tabViews[tab].setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}
	}

	protected void show(int tab) {
		if (beforeTabChange(tab)) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (tab != currentTab) {
				// On the first show, tab equals currentTab, so nothing is hidden.
				Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTags[currentTab]);
				ft.hide(f);
			}
			Fragment f = null;
			if (!StringUtils.isEmpty(fragmentTags[tab])) {
				f = getSupportFragmentManager().findFragmentByTag(fragmentTags[tab]);
			}
			if (f == null) {
				f = onNewFragment(tab);
				// The tag is the class name followed by the index, so a fragment of class a.B at
				// tab 2 gets the tag a.B2.
				fragmentTags[tab] = f.getClass().getName() + tab;
				// commitAllowingStateLoss lets this run after state has been saved without
				// throwing, but the change may then be missing after a restore.
				ft.add(containerId, f, fragmentTags[tab]).commitAllowingStateLoss();
			} else {
				ft.show(f).commitAllowingStateLoss();
			}
			// tabViews is null after the id-only initTab, so styling is skipped there.
			if (tabViews != null) {
				// The old tab is cleared before the new tab is marked, so when tab equals
				// currentTab that tab still ends up selected.
				tabViews[currentTab].setTextColor(unselectedColor);
				tabViews[currentTab].setCompoundDrawablesWithIntrinsicBounds(0, unselectedIcons[currentTab], 0, 0);
				tabViews[tab].setTextColor(selectedColor);
				tabViews[tab].setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[tab], 0, 0);
			}
			if (currentTab != tab) {
				// Called before currentTab is updated, so previousTab is the tab that was just
				// hidden.
				afterTabChange(tab, currentTab);
				currentTab = tab;
			}
		}
	}

	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tab = tabIds.get(v.getId());
			if (currentTab != tab) {
				show(tab);
			}
		}
	}

}
