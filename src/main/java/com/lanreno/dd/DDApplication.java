/*
 * Keeps the running Application in a static field set during onCreate, and collects every activity
 * passed to addActivity in a list.
 */
package com.lanreno.dd;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class DDApplication extends Application {
	private static Application sInstance;

	private List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	/**
	 * Returns null until onCreate has run; the cast holds because sInstance is only ever assigned
	 * this instance.
	 */
	public static DDApplication getInstance() {
		return (DDApplication) sInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}
}
