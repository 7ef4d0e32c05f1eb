package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK: one instance for the app, which is loaded by initializeSdk.
 */
public class AppLovinSdk {
	private static final AppLovinSdk sInstance = new AppLovinSdk();
	public volatile boolean initialized = false;

	public static AppLovinSdk getInstance(Context context) {
		return sInstance;
	}

	public void initializeSdk() {
		initialized = true;
		System.out.println("AppLovin stand-in: SDK loaded");
	}
}
