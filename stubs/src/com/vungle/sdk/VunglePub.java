package com.vungle.sdk;

import android.content.Context;

/**
 * Stand-in for the Vungle SDK: a 30 second reward video, available once inited. The user watches it
 * whole unless a test sets a smaller share.
 */
public class VunglePub {
	public interface EventListener {
		public void onVungleAdStart();

		public void onVungleAdEnd();

		public void onVungleView(double watchedMillis, double totalAdDurationMillis);
	}

	static final double VIDEO_MILLIS = 30000;

	/** Test only: the share of the video that the user watches. */
	public static double watchedShare = 1.0;
	public static boolean paused = false;
	static String sAppId;
	static EventListener sEventListener;

	public static void init(Context context, String appId) {
		sAppId = appId;
		System.out.println("Vungle stand-in: inited with " + appId);
	}

	public static void setEventListener(EventListener listener) {
		sEventListener = listener;
	}

	public static void setBackButtonEnabled(boolean enabled) {
		// the stand-in video has no back button
	}

	public static void setIncentivizedBackButtonEnabled(boolean enabled) {
		// the stand-in video has no back button
	}

	public static boolean isVideoAvailable() {
		return sAppId != null;
	}

	public static boolean displayIncentivizedAdvert(boolean showClose) {
		if (!isVideoAvailable())
			return false;
		System.out.println("Vungle stand-in: reward video played, " + (int) (watchedShare * 100) + "% watched");
		sEventListener.onVungleAdStart();
		sEventListener.onVungleView(watchedShare * VIDEO_MILLIS, VIDEO_MILLIS);
		sEventListener.onVungleAdEnd();
		return true;
	}

	public static void onPause() {
		paused = true;
		System.out.println("Vungle stand-in: paused");
	}

	public static void onResume() {
		paused = false;
		System.out.println("Vungle stand-in: resumed");
	}
}
