/*
 * Checks KaniTapJoy's points flow as reported to the native game: reading the balance, opening the
 * offer wall, earning, and spending only within the balance. Without the Tapjoy id, none of these
 * calls does anything.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapjoy.TapjoyConnect;

import org.junit.Test;

import java.util.Arrays;

public class TapjoyTest extends PhoneTest {
	@Test
	public void pointsAreEarnedToldAndSpentWithinTheBalance() throws Exception {
		start();
		KaniTapJoy.getTapPoints();
		idle();
		// Each recorded call is its argument list, here "points" and the balance 0.
		assertEquals(Arrays.asList(Arrays.asList("points", 0)), calls("getCurrentPointsReceived"));

		KaniTapJoy.showTapjoyOffers();
		idle();
		assertEquals("com.tapjoy.OFFER_WALL", nextStarted().getAction());
		TapjoyConnect.getTapjoyConnectInstance().earnPoints(30);
		// Earning 30 reports the new balance at once, without idle(), as the second recorded call.
		assertEquals(Arrays.asList("points", 30), calls("getCurrentPointsReceived").get(1));

		KaniTapJoy.spendTapPoints(20);
		idle();
		assertEquals(1, calls("spendPointsSucceeded").size());
		// The balance is now 30 - 20 = 10, so a second spend of 20 fails with a message saying the
		// balance is too low.
		KaniTapJoy.spendTapPoints(20);
		idle();
		assertEquals(1, calls("spendPointsSucceeded").size());
		assertTrue(((String) calls("spendPointsFailed").get(0).get(0)).contains("too low"));

		// two spends asked for at once each spend their own amount
		KaniTapJoy.spendTapPoints(10);
		KaniTapJoy.spendTapPoints(1);
		idle();
		// From a balance of 10, the spend of 10 succeeds and the spend of 1 fails, which makes 2
		// of each in all.
		assertEquals(2, calls("spendPointsSucceeded").size());
		assertEquals(2, calls("spendPointsFailed").size());
	}

	@Test
	public void withoutTheSettingsNothingHappens() throws Exception {
		start();
		// Cleared after start(), so only the calls below run without an id.
		KaniTapJoy.TAPJOY_ID_FORTHISPROJECT = null;
		KaniTapJoy.showTapjoyOffers();
		KaniTapJoy.getTapPoints();
		KaniTapJoy.spendTapPoints(1);
		idle();
		assertNull(nextStarted());
		assertEquals(Arrays.asList(), calls("getCurrentPointsReceived"));
		assertEquals(Arrays.asList(), calls("spendPointsFailed"));
	}
}
