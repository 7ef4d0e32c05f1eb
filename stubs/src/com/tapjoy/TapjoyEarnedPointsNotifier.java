package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's callback of points earned on the offer wall.
 */
public interface TapjoyEarnedPointsNotifier {
	public void earnedTapPoints(int amount);
}
