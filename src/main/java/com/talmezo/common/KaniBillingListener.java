package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.talmezo.common.billing.KaniGoogleBillingAdapter;

/**
 * Bridges native code and the billing adapter. Static entry points post messages to the handler
 * made by the last constructed listener, and return false until one exists.
 */
public class KaniBillingListener {
	public enum BillingSupportedEnum {
		Unknown, NotSupported, Supported
	}

	public enum BillingMode {
		Amazon, Google
	}

	Activity mContext; // The context in which the listener operates and
						// handles billing requests.
	KaniGoogleBillingAdapter mGoogleBilling;

	// Message sent to handle a request to check if in-app billing is supported
	// on the device.
	public static final int START_CHECK_BILLING_SUPPORTED = 1;
	// Message sent to handle notifying the user that in-app billing is not
	// supported on their current app store.
	public static final int CHECK_BILLING_SUPPORTED_TOAST_IF_NOT = 2;
	// Message sent to handle purchase requests from the user.
	public static final int BUY_ITEM = 3;
	// internal
	public static final int RESTORE_TRANSACTIONS = 4;
	/**
	 * Message codes read by the billing adapter; CONFIRM_PURCHASE carries the notification id in
	 * msg.obj.
	 */
	public static final int CONFIRM_PURCHASE = 5;
	// Sent to start processing with (including triggering purchase state
	// recovery) for any pending purchase operations.
	public static final int CHECK_PURCHASE_QUEUE = 6;

	// Product id to buy.
	public static String mProductIdToBuy = "";

	// Handler that forwards request messages to the billing adapter.
	private static WeakHandler mHandler = null;

	/**
	 * Fixed to Google, so the constructor always builds the Google adapter and its handler.
	 */
	public static final BillingMode mBillingMode = BillingMode.Google;
	public static BillingSupportedEnum mBillingSupported = BillingSupportedEnum.Unknown;

	public KaniBillingListener(Activity context) {
		mContext = context;
		if (mBillingMode == BillingMode.Google) {
			mGoogleBilling = new KaniGoogleBillingAdapter(context, this);
			mHandler = new WeakHandler(mGoogleBilling);
		}
	}

	private void runPurchaseQueueIfNeeded() {
	}

	/** Called when this activity becomes visible. */
	public void onStart() {
	}

	public void onResume() {
		runPurchaseQueueIfNeeded();
	}

	/** Called when this activity is no longer visible. */
	public void onDestroy() {
		if (mGoogleBilling != null) {
			mGoogleBilling.onDestroy();
		}
	}

	/**
	 * Returns false when there is no adapter, so the caller can treat the result as unhandled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("KaniBillingListener", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mGoogleBilling != null)
			return mGoogleBilling.onActivityResult(requestCode, resultCode, data);
		return false;
	}

	public static boolean isBillingSupported() {
		return mBillingSupported == BillingSupportedEnum.Supported;
	}

	/**
	 * Asks the billing handler to buy the given product.
	 */
	public static boolean requestPurchase(String permanent_id, String item_alias, String developerPayload) {
		System.out.println("requestPurchase. Id: " + permanent_id);
		if (mHandler == null) {
			System.out.println("HANDLER NULL. requestPurchase. Id: " + permanent_id);
			return false;
		}

		// Stored before posting, because BUY_ITEM carries no payload and the adapter takes the id
		// from this field.
		mProductIdToBuy = permanent_id;
		mHandler.sendEmptyMessage(BUY_ITEM);
		// Reports billing support as known at call time, not the outcome of the purchase, which is
		// posted for later.
		return isBillingSupported();
	}

	public static boolean restoreTransactions() {
		System.out.println("restoreTransactions.");
		if (mHandler == null) {
			System.out.println("HANDLER NULL. restoreTransactions");
			return false;
		}

		mHandler.sendEmptyMessage(RESTORE_TRANSACTIONS);
		return isBillingSupported();
	}

	public static boolean confirmPurchaseOk(String notificationId) {
		if (mHandler == null) {
			System.out.println("HANDLER NULL. confirmPurchaseOk");
			return false;
		}

		// The notification id travels as msg.obj rather than through a shared field.
		Message msg = Message.obtain(null, CONFIRM_PURCHASE, notificationId);
		mHandler.sendMessage(msg);
		return isBillingSupported();
	}

	/**
	 * Callbacks implemented in native code.
	 */
	public native void onPurchaseStateChangeNATIVE(int purchaseState, String productPermanentId, int quantity,
			long purchaseTime, String developerPayload, String transactionId);

	public native void setPriceAsStringNATIVE(String permanent_id, String price);

	public native String[] getBillingIDsNATIVE();

	public native boolean isPermanentItemNATIVE(String item);
}
