package com.talmezo.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * What an inventory query found: the details of the asked products and the owned purchases.
 */
public class Inventory {
	List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<SkuDetails> getAllSkuDetails() {
		return mSkuDetails;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
