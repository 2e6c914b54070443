package com.solrarel.s3eAndroidBillingV3.util;

import java.util.HashMap;
import java.util.Map;

/** Part of the Play Store billing stand-in (see IabHelper): the answer to an inventory query. */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
