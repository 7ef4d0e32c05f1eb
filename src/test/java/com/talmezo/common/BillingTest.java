/*
 * Drives KaniBillingListener against the stub store Phone.store. buy answers the purchase screen
 * through Robolectric's activity result, owned reads what the store still holds, and rewarded
 * waits for the native purchase callback. The tests cover cancel, consumable and permanent items,
 * a store error, items owned at setup, restore, and a device without billing.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.Phone;

public class BillingTest extends PhoneTest {
	/** The purchase screen for the product, answered as the user does: paid, or cancelled. */
	void buy(String id, boolean pay) throws Exception {
		// requestPurchase returns true when it accepts the request; the purchase screen opens
		// after idle.
		assertTrue(KaniBillingListener.requestPurchase(id, id, "payload"));
		idle();
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		// A cancel passes null data, which IabHelper turns into a cancel because it checks the
		// result code before the data.
		Intent result = pay ? Phone.store.pay() : null;
		shadowOf(activity).callOnActivityResult(screen.requestCode, pay ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				result);
	}

	List<String> owned() throws Exception {
		// Asks with the same API version and item type that IabHelper uses.
		return Phone.store.getPurchases(3, activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	List<Object> rewarded() throws Exception {
		waitFor(() -> !calls("onPurchaseStateChangeNATIVE").isEmpty());
		List<Object> reward = calls("onPurchaseStateChangeNATIVE").get(0);
		// Fields 2 and 4 hold values that every reward in these tests shares.
		assertEquals(1, reward.get(2));
		assertEquals("99873ahhfe", reward.get(4));
		return reward;
	}

	@Test
	public void aCancelledPurchaseIsToldAsCanceled() throws Exception {
		start();
		buy("coins_100", false);
		// A cancel reaches the native side exactly once, with code 1042 and the word canceled in
		// the text fields.
		assertEquals(Arrays.asList(Arrays.asList(1042, "canceled", 0, 0L, "canceled", "canceled")),
				calls("onPurchaseStateChangeNATIVE"));
	}

	@Test
	public void aPaidConsumableIsConsumedThenRewarded() throws Exception {
		start();
		buy("coins_500", true);
		List<Object> reward = rewarded();
		assertEquals(Arrays.asList(0, "coins_500"), reward.subList(0, 2));
		assertEquals("GPA.0000-1", reward.get(5));
		// Consumed before rewarding, so the store no longer owns it.
		assertEquals(Arrays.asList(), owned());
	}

	@Test
	public void permanentItemsAreRewardedWithoutConsuming() throws Exception {
		start();
		buy("level_pack", true);
		assertEquals("level_pack", rewarded().get(1));
		buy("noads_permanent", true);
		assertEquals("noads_permanent", calls("onPurchaseStateChangeNATIVE").get(1).get(1));
		// Permanent items stay owned, listed in purchase order.
		assertEquals(Arrays.asList("level_pack", "noads_permanent"), owned());
	}

	@Test
	public void aStoreErrorIsAlerted() throws Exception {
		start();
		// An unknown product makes the store refuse the buy intent, which is shown as an alert.
		KaniBillingListener.requestPurchase("no_such_item", "none", "payload");
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error purchasing: "));
	}

	@Test
	public void itemsOwnedAtSetupAreRewarded() throws Exception {
		// Owned before start, so the setup query alone has to reward it and consume it.
		Phone.store.own("coins_100", "99873ahhfe");
		start();
		assertEquals("coins_100", rewarded().get(1));
		assertEquals(Arrays.asList(), owned());
	}

	@Test
	public void restoreRewardsOwnedItemsAndTellsAFailure() throws Exception {
		start();
		Phone.store.own("level_pack", "99873ahhfe");
		assertTrue(KaniBillingListener.restoreTransactions());
		assertEquals("level_pack", rewarded().get(1));

		// Billing is turned off only after setup; the restore then fails asynchronously, hence the
		// wait for the alert.
		Phone.store.setBillingAvailable(false);
		KaniBillingListener.restoreTransactions();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Failed to restore purchases: "));
	}

	@Test
	public void withoutBillingEveryRequestToastsAndDoesNothing() throws Exception {
		Phone.store.setBillingAvailable(false);
		start();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error: Problem setting up in-app billing: "));
		assertFalse(KaniBillingListener.isBillingSupported());

		// Each of the three requests must only toast: no purchase screen opens and no native
		// callback arrives.
		for (Runnable request : Arrays.<Runnable>asList(() -> KaniBillingListener.requestPurchase("coins_100", "c", "p"),
				() -> KaniBillingListener.restoreTransactions(), () -> KaniBillingListener.confirmPurchaseOk("n1"))) {
			ShadowToast.reset();
			request.run();
			idle();
			assertEquals(L.getText("inappnotsupported"), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(Arrays.asList(), calls("onPurchaseStateChangeNATIVE"));
	}

	@Test
	public void confirmingWithBillingShowsNothing() throws Exception {
		start();
		// With billing, confirming returns true and shows no toast.
		assertTrue(KaniBillingListener.confirmPurchaseOk("n1"));
		idle();
		assertNull(ShadowToast.getLatestToast());
	}
}
