package com.ixvabex.library.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * The activities created and not yet destroyed; each BaseActivity adds itself in onCreate and
	 * removes itself in onDestroy.
	 */
	private List<Activity> activities = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		if (null != activity) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (null != activity) {
				activity.finish();
			}
		}
	}
}
