/*
 * Activity with a row of text tabs over a ViewPager, each tab having an underline view. initTab
 * finds the views by the resource names tab0, tab1 and so on, line0, line1 and so on, and
 * viewPager in the app package. It maps each tab view id to its index and gives the pager a
 * FragmentAdapter whose pages come from onNewFragment. Tab clicks go through selectTab, which
 * shows only the chosen underline, moves the pager and calls onTabShow. Swipes are handled by a
 * PagerPageChangeListener that receives this activity. setTab only has an effect when called
 * before initTab.
 */
package com.ixvabex.library.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public abstract class PagerActivity extends BaseActivity {
	private TextView[] tabViews;
	private View[] lineViews;
	private int tabCount;
	private ViewPager viewPager;
	private Fragment[] fragments;
	private int initialTab = 0;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> tabIdToIndex = new HashMap<Integer, Integer>();
	private TabClickListener tabClickListener = new TabClickListener();

	/**
	 * -1 means no tab is selected yet, so the first selectTab call runs even for tab 0.
	 */
	private int currentIndex = -1;

	protected int getCurrentPagerIndex() {
		return currentIndex;
	}

	protected Fragment getFragment(int index) {
		// Returns null for an index out of range, or for a page the adapter has not created yet.
		return (index >= 0 && index <= fragments.length - 1) ? fragments[index] : null;
	}

	protected abstract Fragment onNewFragment(int index);

	protected abstract void onTabShow(int index);

	/**
	 * 删除或添加红色星号
	 * 
	 * @param tabIndex
	 * @param rm
	 *            true删除，false添加
	 */
	protected void setRedStar(int tabIndex, boolean rm) {
		// With rm set, every "*" in the label is removed. Otherwise a red star is appended as
		// HTML, unless the text already ends with "*". Because getText returns the rendered text,
		// a starred "Info" reads back as "Info*", so a second call adds nothing.
		String str = this.tabViews[tabIndex].getText().toString();
		if (rm) {
			str = str.replace("*", "");
		} else if (!str.endsWith("*")) {
			str += "<font color=red>*</font>";
		}
		this.tabViews[tabIndex].setText(Html.fromHtml(str));
	}

	protected void initTab(String[] labels) {
		tabCount = labels.length;
		tabViews = new TextView[tabCount];
		lineViews = new View[tabCount];
		fragments = new Fragment[tabCount];

		String pkgName = getPackageName();
		for (int i = 0; i < tabCount; i++) {
			String k = "tab" + i;
			int resId = getResources().getIdentifier(k, "id", pkgName);
			tabIdToIndex.put(resId, i);
			tabViews[i] = (TextView) findViewById(resId);
			tabViews[i].setText(labels[i]);
			tabViews[i].setOnClickListener(tabClickListener);

			k = "line" + i;
			resId = getResources().getIdentifier(k, "id", pkgName);
			lineViews[i] = findViewById(resId);
		}

		viewPager = (ViewPager) findViewById(getResources().getIdentifier("viewPager", "id", pkgName));
		setupViewPager();
		selectTab(initialTab);
	}

	private void setupViewPager() {
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		// A limit of tabCount - 1 keeps every page loaded once created. For example, 4 tabs allow
		// 3 offscreen pages.
		viewPager.setOffscreenPageLimit(tabCount - 1);
		viewPager.setOnPageChangeListener(new PagerPageChangeListener(this));
	}

	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Only tab views were given this listener, so every id clicked here has a map entry.
			selectTab(tabIdToIndex.get(view.getId()));
		}
	}

	final void selectTab(int index) {
		// Selecting the current tab again does nothing. currentIndex is set before the pager moves,
		// so the page-change callback that setCurrentItem fires finds the tab already current.
		if (currentIndex != index) {
			for (int i = 0; i < tabCount; i++) {
				lineViews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			}
			currentIndex = index;
			viewPager.setCurrentItem(index);
			onTabShow(index);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setTab(int tab) {
		// Only read by initTab, which selects this tab first.
		this.initialTab = tab;
	}

	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = onNewFragment(position);
			// Stores the new page so getFragment can return it.
			fragments[position] = f;
			return f;
		}
	}

}
