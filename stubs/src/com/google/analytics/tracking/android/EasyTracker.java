package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Analytics v3's EasyTracker: the app's one tracker, told when activities start and
 * stop (automatic activity tracking is off, so these send nothing).
 */
public class EasyTracker extends Tracker {
	private static EasyTracker sInstance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null)
			sInstance = new EasyTracker();
		return sInstance;
	}

	public void activityStart(Activity activity) {
		System.out.println("Analytics stand-in: " + activity.getClass().getSimpleName() + " started");
	}

	public void activityStop(Activity activity) {
		System.out.println("Analytics stand-in: " + activity.getClass().getSimpleName() + " stopped");
	}
}
