package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's callback of connection requests.
 */
public interface TapjoyConnectNotifier {
	public void connectSuccess();

	public void connectFail();
}
