/*
 * Answers billing calls from in-memory maps, never checking apiVersion or packageName; every
 * response bundle reads BILLING_UNAVAILABLE while billing is off.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play store's In-app Billing v3 service, bound in-process. Its catalogue
 * (product id and price) is stubs/store/catalogue.tsv; nothing is owned at the start and the
 * purchase screen answers unpaid. Only a test's own calls (marked) pay, make an item owned or make
 * billing unavailable.
 */
public class Store extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
	private boolean mBillingAvailable = true;
	private Intent mPurchaseScreen;
	private int mOrders = 0;

	public Store(Context context) throws Exception {
		mContext = context;
		for (String line : Files.readAllLines(Paths.get("stubs/store/catalogue.tsv"))) {
			String[] product = line.split("\t");
			mCatalogue.put(product[0], product[1]);
		}
	}

	private Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", mBillingAvailable ? code : RESULT_BILLING_UNAVAILABLE);
		return bundle;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		System.out.println("Store stand-in: billing " + (mBillingAvailable ? "supported" : "unavailable"));
		return mBillingAvailable ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			// Each detail holds only productId, type and price; Play's SKU details also carry
			// title, description and price_amount_micros.
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (mCatalogue.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mCatalogue.get(sku))
							.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = response(!mCatalogue.containsKey(sku) ? RESULT_ITEM_UNAVAILABLE
				: mOwned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_OK);
		mPurchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, mPurchaseScreen,
				PendingIntent.FLAG_IMMUTABLE));
		System.out.println("Store stand-in: purchase screen for " + sku);
		return bundle;
	}

	/**
	 * Type and continuationToken are ignored: all owned products return in one page, whereas Play
	 * lists in-app items and subscriptions separately.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>(mOwned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values()) {
			data.add(purchase.toString());
			signatures.add(sign(purchase));
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			if (owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
				mOwned.remove(owned.getKey());
				System.out.println("Store stand-in: " + owned.getKey() + " consumed");
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	/**
	 * A Base64 SHA-256 digest of the purchase JSON, not Play's RSA signature, so no check against
	 * the app's public key accepts it.
	 */
	private String sign(JSONObject purchase) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchase.toString().getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(digest);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Test only: the user already owns the product. */
	public synchronized JSONObject own(String sku, String developerPayload) throws Exception {
		mOrders++;
		JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + mOrders)
				.put("packageName", mContext.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", "token." + sku + "." + mOrders);
		mOwned.put(sku, purchase);
		System.out.println("Store stand-in: " + sku + " owned");
		return purchase;
	}

	/** Test only: the user pays on the last purchase screen; returns that screen's result data. */
	public synchronized Intent pay() throws Exception {
		JSONObject purchase = own(mPurchaseScreen.getStringExtra("sku"), mPurchaseScreen.getStringExtra("developerPayload"));
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
	}

	/** Test only: whether the store offers billing. */
	public synchronized void setBillingAvailable(boolean available) {
		mBillingAvailable = available;
	}
}
