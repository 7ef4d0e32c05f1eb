package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's callback of balance queries.
 */
public interface TapjoyNotifier {
	public void getUpdatePoints(String currencyName, int pointTotal);

	public void getUpdatePointsFailed(String error);
}
