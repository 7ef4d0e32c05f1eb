package com.tapjoy;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tapjoy SDK: the connected app's user and virtual-currency balance, which starts
 * at 0. Points are earned only on the offer wall, played by a test's own call to earnPoints.
 */
public class TapjoyConnect {
	static final String CURRENCY = "points";
	private static TapjoyConnect sInstance;

	Context mContext;
	public String userId;
	int mBalance = 0;
	boolean mDisplayAdAutoRefresh = false;
	public boolean paused = false;
	TapjoyEarnedPointsNotifier mEarnedPointsNotifier;

	TapjoyConnect(Context context) {
		mContext = context;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		sInstance = new TapjoyConnect(context);
		System.out.println("Tapjoy stand-in: connected app " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
		System.out.println("Tapjoy stand-in: user id " + userId);
	}

	public void enableDisplayAdAutoRefresh(boolean enable) {
		mDisplayAdAutoRefresh = enable;
	}

	public void appPause() {
		paused = true;
		System.out.println("Tapjoy stand-in: paused");
	}

	public void appResume() {
		paused = false;
		System.out.println("Tapjoy stand-in: resumed");
	}

	public void showOffers() {
		mContext.startActivity(new Intent("com.tapjoy.OFFER_WALL"));
		System.out.println("Tapjoy stand-in: offer wall opened");
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, mBalance);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > mBalance) {
			notifier.getSpendPointsResponseFailed("Balance of " + mBalance + " " + CURRENCY + " is too low for " + amount);
		} else {
			mBalance -= amount;
			System.out.println("Tapjoy stand-in: spent " + amount + ", balance " + mBalance);
			notifier.getSpendPointsResponse(CURRENCY, mBalance);
		}
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		mEarnedPointsNotifier = notifier;
	}

	/** Test only: the user completes an offer on the offer wall, worth the given points. */
	public void earnPoints(int amount) {
		mBalance += amount;
		System.out.println("Tapjoy stand-in: earned " + amount + ", balance " + mBalance);
		if (mEarnedPointsNotifier != null)
			mEarnedPointsNotifier.earnedTapPoints(amount);
	}
}
