package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's activity helper: from onCreate on, the active session's state
 * changes reach its callback.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.sLifecycleCallback = mCallback;
	}
}
