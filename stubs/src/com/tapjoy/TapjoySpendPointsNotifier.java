package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's callback of spending.
 */
public interface TapjoySpendPointsNotifier {
	public void getSpendPointsResponse(String currencyName, int pointTotal);

	public void getSpendPointsResponseFailed(String error);
}
