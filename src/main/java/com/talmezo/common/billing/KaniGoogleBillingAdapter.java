/*
 * Connects the app's billing listener to Google Play in-app billing through IabHelper.
 * Construction creates the helper and starts setup; on success the inventory query pushes each SKU
 * price to the listener and rewards every owned purchase. Handler messages drive support checks,
 * purchases and restores. The Activity must forward onActivityResult so that a purchase flow can
 * finish. Permanent items are reported to the listener at once, while other items are consumed
 * first and reported when consumption succeeds; after onDestroy clears mHelper, the listeners
 * return early.
 */
package com.talmezo.common.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmezo.billing.util.IabHelper;
import com.talmezo.billing.util.IabResult;
import com.talmezo.billing.util.Inventory;
import com.talmezo.billing.util.Purchase;
import com.talmezo.billing.util.SkuDetails;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.L;

import java.util.Arrays;
import java.util.List;

public class KaniGoogleBillingAdapter implements IMessageHandler {
	static final String TAG = "GoogleBillingAdapter";

	/**
	 * Request code for the purchase flow; handleActivityResult uses it to recognise the returning
	 * result.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Sent to the listener as the purchase state when the user cancels, together with "canceled"
	 * strings and zero quantity and time.
	 */
	static final int USER_CANCELED_PURCHASE_KANIMAGICNUMBER = 1042;
	
	/**
	 * Developer payload attached to every purchase started from BUY_ITEM; it is set in the
	 * constructor.
	 */
	static String magicDevload = "";
	
	/**
	 * Decides whether a failed inventory query alerts the user: false for the automatic setup
	 * query, true for restores.
	 */
	static volatile boolean LAST_SETUP_STARTED_BY_USER = false;

	String[] mBillingIDs;
	
	KaniBillingListener mBillingListener;
	
	Activity mActivity;
	
	IabHelper mHelper;
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			if (mHelper == null)
				return;

			// A failed automatic query stays silent; only a user-started query shows an alert.
			if (result.isFailure()) {
				if(!LAST_SETUP_STARTED_BY_USER) {
					return; 
				}
				complain("Failed to restore purchases: "
						+ result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			
			// Prices reach the listener before any purchase is rewarded.
			List<SkuDetails> skus = inventory.getAllSkuDetails();
			int i;
			for(i =0; i < skus.size(); i++) {
				SkuDetails sku = skus.get(i);
				mBillingListener.setPriceAsStringNATIVE(sku.getSku(), sku.getPrice());
			}

			List<Purchase> allpurchases = inventory.getAllPurchases();
			for(i =0; i < allpurchases.size(); i++)
			{
				if (!verifyDeveloperPayload(allpurchases.get(i)))
				{
					continue;
				}

				rewardUserWithPurchase(allpurchases.get(i));
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (mHelper == null)
				return;

			// Cancellation is checked before the generic failure, so a cancel is reported to the
			// listener instead of shown as an error.
			if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
				mBillingListener.onPurchaseStateChangeNATIVE(USER_CANCELED_PURCHASE_KANIMAGICNUMBER, "canceled", 0, 0, "canceled", "canceled");
				return;
			}
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			rewardUserWithPurchase(purchase);
			
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				
				// The consumed item is reported with quantity 1 and the purchase's own state,
				// time, payload and order id.
				mBillingListener.onPurchaseStateChangeNATIVE(purchase.getPurchaseState(), purchase.getSku(), 1, purchase.getPurchaseTime(), purchase.getDeveloperPayload(), purchase.getOrderId());
				
				
			} else {	
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	/**
	 * Runs an IabHelper operation now if the helper is idle, otherwise after waiting. If the
	 * helper is still busy after about 50 seconds, the operation is dropped without notice.
	 * Exceptions thrown by the operation reach the user only when reportErrorToUser is true.
	 */
	void doAsynchOp(final boolean reportErrorToUser, final IAsynchronousOperation anOp) {
		
		if(mHelper.isAsyncInProgress()) {
			// Wait on a background thread (up to 100 x 500 ms) for the running operation to finish
			Thread t = new Thread(new Runnable()
		    {
		        public void run()
		        {
		 
		        	int MAX_TIMES = 100;
		        	int counter = MAX_TIMES;
		            try {
		                while(mHelper.isAsyncInProgress() && counter > 0) {
		                	counter--;
		                	Thread.sleep(500);
		                }
		 			
		 				// Rechecked because the loop also ends when the counter runs out.
		 				if(!mHelper.isAsyncInProgress()) {
		 					anOp.doOperation();
		 				}
		                
		            } catch (InterruptedException e) 
		            {
		                e.printStackTrace();
		            }
					catch (Exception exc) {
						System.out.println("Failed to execute IAsynchronousOperation op in KaniGoogleBilling.");
						exc.printStackTrace();
						if(reportErrorToUser) {
							complain("Error in in-app billing: " + exc.getMessage());
						}
					}
		        }
		    });
		 
		    t.start();
		} else {
			try {
				anOp.doOperation();
			} catch (Exception exc2) {
				System.out.println("Failed to execute AsynchronousOperation directly in KaniGoogleBilling.");
				exc2.printStackTrace();
				if(reportErrorToUser) {
					complain("Error in in-app billing: " + exc2.getMessage());
				}
			}
		}
	}
	
	/**
	 * Logs the message and shows it in a dialog on mActivity.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert(message);
	}
	
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	/**
	 * The flag is stored before setup begins, so the later inventory listener knows who started
	 * the chain.
	 */
	private void startSetup(final boolean anInitiatedByUser) {
		LAST_SETUP_STARTED_BY_USER = anInitiatedByUser;
		Log.d(TAG, "Starting setup.");
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// The outcome is recorded before the failure check, so support checks see
				// NotSupported after a failed setup.
				KaniBillingListener.mBillingSupported = result.isSuccess() ? KaniBillingListener.BillingSupportedEnum.Supported
						: KaniBillingListener.BillingSupportedEnum.NotSupported;
				if (!result.isSuccess()) {
					complain("Error: Problem setting up in-app billing: "
							+ result);
					return;
				}

				// Setup can finish after onDestroy has cleared the helper; querying is skipped
				// then.
				if (mHelper == null)
					return;

				Log.d(TAG, "Setup successful. Querying inventory.");
				
				queryInventory(anInitiatedByUser);
			}
		});
	}
	
	private void queryInventory(final boolean anInitiatedByUser) {
		String[] aliases = mBillingListener.getBillingIDsNATIVE();
		// The IDs come from the listener on each call, so a restore picks up its current list.
		final List<String> billingIDs = Arrays.asList(aliases);	
		doAsynchOp(anInitiatedByUser, new IAsynchronousOperation(){
			@Override
			public void doOperation() {
				mHelper.queryInventoryAsync(mGotInventoryListener, billingIDs);
				
			}});
	}
	
	public KaniGoogleBillingAdapter(Activity anActivity, KaniBillingListener anBillingListener) {
		magicDevload = "99873ahhfe";
		mBillingListener = anBillingListener;
		mActivity = anActivity;
		
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(anActivity);

		mHelper.enableDebugLogging(true);

		// The first inventory query runs automatically and therefore stays silent on failure.
		startSetup(false);
	}

	
	
	/**
	 * Every action except a plain support check first confirms billing support and shows a toast
	 * when it is missing. BUY_ITEM buys the product named in KaniBillingListener.mProductIdToBuy.
	 */
	@Override
	public void handleMessageFromHandler(Message msg) {
		
		String failedToConnectText = L.getText("failedtoconnectgoogle");
		
		switch (msg.what) {
			case KaniBillingListener.START_CHECK_BILLING_SUPPORTED:
			{
				checkBillingSupported(false);
				break;
			}
			case KaniBillingListener.CHECK_BILLING_SUPPORTED_TOAST_IF_NOT:
			{
				checkBillingSupported(true);
				break;
			}
			case KaniBillingListener.BUY_ITEM:
			{
				if (checkBillingSupported(true)) {
					startPurchase(KaniBillingListener.mProductIdToBuy, magicDevload); 
				}
				break;
			}
			case KaniBillingListener.RESTORE_TRANSACTIONS:
			{
				if (checkBillingSupported(true)) {
					restoreTransactions();
				}
				break;
			}
			case KaniBillingListener.CONFIRM_PURCHASE:
			{
				if (checkBillingSupported(true)) {
					if (!confirmPurchaseOk((String)msg.obj)) {
						Toast.makeText(mActivity, failedToConnectText, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			default:
				break;
		}
	}
	
	
	private void restoreTransactions(){
		// a user-initiated query, so that its failure is told
		LAST_SETUP_STARTED_BY_USER = true;
		queryInventory(true);
	}
	
	private boolean confirmPurchaseOk(String obj) {
		return true;
	}
	
	/**
	 * Reads support from KaniBillingListener; the toast is optional so that background checks stay
	 * silent.
	 */
	private boolean checkBillingSupported(boolean toastIfNotSupported) {
		boolean supported = KaniBillingListener.isBillingSupported();
		if (!supported && toastIfNotSupported) {
			Toast.makeText(mActivity, L.getText("inappnotsupported"), Toast.LENGTH_LONG).show();
		}
		return supported;
	}
	
	/**
	 * Disposes the helper once; the null check makes repeated calls harmless.
	 */
	public void onDestroy() {
		
		if (mHelper != null) { 
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	/**
	 * Returns false when launching throws, including after onDestroy, because the exception is
	 * caught here. The result of the flow arrives later in mPurchaseFinishedListener.
	 */
	public boolean startPurchase(String aPurchaseId, String aDevPayload) {
		
		
		boolean success = false;
		try {
			mHelper.launchPurchaseFlow(mActivity, aPurchaseId, RC_REQUEST, mPurchaseFinishedListener, aDevPayload);
			success = true;
		} catch (Exception exc) {
			System.out.println("Failed to launchPurchaseFlow for: " + aPurchaseId);
			exc.printStackTrace();
		}
		return success;
	}
	
	private void rewardUserWithPurchase(Purchase p) {
		
		// A SKU counts as permanent if the listener says so or if its name ends in "permanent",
		// for example gold_permanent.
		if (mBillingListener.isPermanentItemNATIVE(p.getSku()) || p.getSku().endsWith("permanent")) {
			mBillingListener.onPurchaseStateChangeNATIVE(p.getPurchaseState(), p.getSku(), 1, p.getPurchaseTime(), p.getDeveloperPayload(), p.getOrderId());
			
		} else {
			// Consumable items are consumed first; the reward follows in mConsumeFinishedListener
			doAsynchOp(true, new IAsynchronousOperation() {

				@Override
				public void doOperation() {

					mHelper.consumeAsync(p,
							mConsumeFinishedListener);

				}
			});
		}
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
	
	/**
	 * Returns false once the helper is disposed; otherwise it returns whether IabHelper consumed
	 * the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper == null ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	
}
