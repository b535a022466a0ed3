/*
 * Activity that links a TabLayout and a ViewPager found by the resource names tabLayout and
 * viewPager. initTab returns early when titles is null or empty. Otherwise it adds one tab per
 * title and sets a TabPagerAdapter whose pages come from onNewFragment. It keeps all pages loaded,
 * links the tab layout to the pager and adds a TabPagerPageChangeListener given this activity.
 * instantiateItem records each page's fragment so that getFragment can return it.
 */
package com.ixvabex.library.app;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public abstract class TabPagerActivity extends BaseActivity {
	private TabLayout tabLayout;
	private int tabCount;
	ViewPager viewPager;
	private Fragment[] fragments;
	private CharSequence[] titles;

	protected Fragment getFragment(int index) {
		// There is no bounds check. The entry stays null until that page has been instantiated.
		return this.fragments[index];
	}

	protected abstract Fragment onNewFragment(int index);

	protected abstract void onTabShow(int index);

	protected void initTab(CharSequence[] titles) {
		if (titles == null || titles.length == 0) {
			return;
		}
		this.titles = titles;
		this.tabCount = titles.length;
		this.fragments = new Fragment[this.tabCount];

		String pkgName = getPackageName();
		this.viewPager = (ViewPager) findViewById(getResources().getIdentifier("viewPager", "id", pkgName));
		this.tabLayout = (TabLayout) findViewById(getResources().getIdentifier("tabLayout", "id", pkgName));
		for (CharSequence title : titles) {
			tabLayout.addTab(tabLayout.newTab().setText(title));
		}
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// With three titles, two pages stay loaded offscreen, so every page stays alive once
		// created.
		viewPager.setOffscreenPageLimit(tabCount - 1);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new TabPagerPageChangeListener(this));
	}

	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public Fragment getItem(int position) {
			return onNewFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment the manager already holds for this position, or
			// one from getItem. Recording it here covers both cases.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments[position] = f;
			return f;
		}
	}

}
