/*
 * Binds the store's billing service and turns its Bundle answers into IabResult, Inventory and
 * Purchase objects. startSetup reports through its listener once the connection callback has
 * checked v3 support; the other calls use mService, so they depend on setup having connected and
 * on dispose not having run. queryInventoryAsync and consumeAsync each run queryInventory or
 * consume on a new thread, then post the listener call through mMainHandler. launchPurchaseFlow
 * instead stores the request code and listener, which handleActivityResult later matches against
 * the activity result. mAsyncInProgress is set when one of these operations starts and cleared
 * just before its listener is called.
 */
package com.talmezo.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's In-app Billing v3 service. The asynchronous calls run their service calls
 * off the main thread and call their listeners on the main thread.
 */
public class IabHelper {
	static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes come from the helper itself, not the store; IabResult.isSuccess treats them,
	 * like any non-zero code, as failure.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Every service call below passes version 3 and the in-app item type, so subscriptions are
	 * never queried or bought.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	/**
	 * Null until the connection callback runs, and again after disconnection or dispose; the calls
	 * below use it inside try blocks, so calling them before setup yields an
	 * IABHELPER_REMOTE_EXCEPTION result.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so posted listener calls run on the main thread whichever thread
	 * posts them.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	/**
	 * Set on the calling thread and cleared from posted main-thread code; volatile makes a read
	 * from another thread see the latest write.
	 */
	volatile boolean mAsyncInProgress = false;
	/**
	 * Together with mPurchaseListener, the pending purchase that handleActivityResult compares
	 * incoming results against.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context) {
		mContext = context;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	/**
	 * Binds the store's billing service and checks that it supports v3 billing of in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls then fail with IABHELPER_REMOTE_EXCEPTION until the service connects
				// again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// The store's code becomes the setup result unchanged: 0 is success, and any
					// other value, for example 3, reaches the listener as that failure code.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
							: "Error checking for billing v3 support.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error checking for billing v3 support: " + e);
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which Android requires for bindService
		// from API 21 on, and limits binding to the store's app.
		serviceIntent.setPackage("com.android.vending");
		// On a false return no connection exists, so mServiceConn is cleared to keep dispose from
		// unbinding it, and the listener hears BILLING_UNAVAILABLE before startSetup returns.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With the listener cleared, handleActivityResult returns false for any later result.
		mPurchaseListener = null;
	}

	/**
	 * Asks the store for the owned in-app items and for the details of the given products.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> moreSkus) {
		// Set before the thread starts, so isAsyncInProgress is already true when this method
		// returns.
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			public void run() {
				// The listener gets this inventory even on failure; if only the details call
				// fails, it still holds the owned purchases.
				final Inventory inventory = new Inventory();
				final IabResult result = queryInventory(inventory, moreSkus);
				mMainHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Makes two calls in order, owned purchases then product details, and reports the last
	 * response it read: getPurchases 0 followed by getSkuDetails 5 gives a result with code 5.
	 */
	IabResult queryInventory(Inventory inventory, List<String> skus) {
		try {
			String packageName = mContext.getPackageName();
			// No continuation token is passed and none is read back, so only the batch of
			// purchases returned by this one call is added.
			Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// A JSON error here is caught below and reported with the remote-exception code.
				for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
					inventory.mPurchases.add(new Purchase(json));

				Bundle query = new Bundle();
				// Bundle needs an ArrayList, hence the copy; a null list throws here and ends as a
				// remote-exception result.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
				Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
				response = details.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					for (String json : details.getStringArrayList("DETAILS_LIST"))
						inventory.mSkuDetails.add(new SkuDetails(json));
				}
			}
			logDebug("Inventory query response: " + response);
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful."
					: "Error refreshing inventory.");
		} catch (Exception e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
		}
	}

	/**
	 * Opens the store's purchase screen for the product; the result arrives through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		// Set before the service call; each failure path below clears it again before calling the
		// listener.
		mAsyncInProgress = true;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				mAsyncInProgress = false;
				// Failures are reported synchronously, with a null purchase.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			// Stored only once a buy intent exists, so a failed launch leaves any earlier pending
			// request in place.
			mPurchaseListener = listener;
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// The result reaches the activity's onActivityResult with this request code, and the
			// activity has to pass it to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mAsyncInProgress = false;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch purchase flow: " + e),
					null);
		}
	}

	/**
	 * Turns the purchase screen's result into a Purchase or a failure. Returns false for results of
	 * other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		// Cleared for every matched result, whatever its outcome.
		mAsyncInProgress = false;

		IabResult result;
		Purchase purchase = null;
		// Cancellation is checked before data, so a cancelled result counts as a cancel even when
		// it carries data.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			// A missing RESPONSE_CODE extra counts as OK.
			int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				try {
					purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
					result = new IabResult(response, "Success");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			} else {
				// A store error code passes through, for example 7 stays 7, but a non-OK activity
				// result with response 0 becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE, so success
				// needs both the OK result and response 0.
				result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_UNKNOWN_PURCHASE_RESPONSE : response,
						"Problem purchasing item.");
			}
		}
		// Runs on the thread that delivered the activity result, normally the main thread.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes a consumable purchase, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			public void run() {
				// consume blocks on the service, which is why it runs on this worker thread.
				final IabResult result = consume(purchase);
				mMainHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	IabResult consume(Purchase purchase) {
		try {
			// Consuming goes by the purchase token; the SKU appears only in the log and message.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			logDebug("Consume response for " + purchase.getSku() + ": " + response);
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
					: "Error consuming sku ") + purchase.getSku());
		} catch (Exception e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku " + purchase.getSku() + ": " + e);
		}
	}
}
