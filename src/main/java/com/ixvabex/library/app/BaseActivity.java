/*
 * Base activity for the library's screens. Each instance registers itself with the application's
 * activity list in onCreate and removes itself in onDestroy. It reports pause and resume to
 * MobclickAgent only while Config.umengAnalytics is set, and it finishes when the home item is
 * chosen. It also provides helpers for binding clicks, building view holders and loading
 * fragments. Config.getAppContext must already hold a BaseApplication when onCreate runs, because
 * onCreate casts it.
 */
package com.ixvabex.library.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity {

	protected void bindOnClick(int[] ids, View.OnClickListener l) {
		for (int id : ids) {
			findViewById(id).setOnClickListener(l);
		}
	}

	/**
	 * The holder class needs a no-argument constructor. Each declared field of a View type gets
	 * the view whose id resource has the same name as the field, so a field named title receives
	 * the view for the title id. Fields of other types keep their constructed values. Any
	 * exception makes the method return null.
	 */
	protected <T> T findViewHolder(Class<T> clz) {
		T holder = null;
		try {
			String pkgName = getPackageName();
			holder = clz.newInstance();
			Field[] fs = clz.getDeclaredFields();
			for (Field field : fs) {
				boolean isView = android.view.View.class.isAssignableFrom(field.getType());
				if (isView) {
					int viewId = getResources().getIdentifier(field.getName(), "id", pkgName);
					field.setAccessible(true);
					field.set(holder, findViewById(viewId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder = null;
		}
		return holder;
	}

	protected void loadFragment(int containerResId, Fragment f) {
		// replace removes whatever fragment the container holds before adding this one.
		getSupportFragmentManager().beginTransaction().replace(containerResId, f).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up or home arrow in the action bar closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) Config.getAppContext()).addActivity(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication) Config.getAppContext()).removeActivity(this);
	}

	protected void onPause() {
		super.onPause();
		if (Config.umengAnalytics) {
			MobclickAgent.onPause(this);
		}
	}

	protected void onResume() {
		super.onResume();
		if (Config.umengAnalytics) {
			MobclickAgent.onResume(this);
		}
	}
}
