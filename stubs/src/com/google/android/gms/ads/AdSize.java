package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's banner sizes, in dp.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);

	final int mWidth;
	final int mHeight;

	AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
