package com.ixvabex.library.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * Nothing here removes entries, so exit also calls finish on activities that have already
	 * finished.
	 */
	private List<Activity> activities = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		if (null != activity) {
			activities.add(activity);
		}
	}

	public void exit() {
		for (Activity activity : activities) {
			if (null != activity) {
				activity.finish();
			}
		}
	}
}
