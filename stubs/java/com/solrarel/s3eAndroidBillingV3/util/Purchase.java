package com.solrarel.s3eAndroidBillingV3.util;

/** Part of the Play Store billing stand-in (see IabHelper): an owned purchase, with a new token and order id. */
public class Purchase
{
	private static int sCount = 0;

	String mSku;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mOrderId;
	long mPurchaseTime;

	/** @param purchaseState 0 purchased, 1 cancelled, 2 refunded */
	public Purchase(String sku, int purchaseState, String developerPayload)
	{
		mSku = sku;
		mPurchaseState = purchaseState;
		mDeveloperPayload = developerPayload;
		mToken = "token-" + (++sCount);
		mOrderId = "order-" + sCount;
		mPurchaseTime = System.currentTimeMillis();
	}

	public String getSku() { return mSku; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOrderId() { return mOrderId; }
	public long getPurchaseTime() { return mPurchaseTime; }

	public String toString() { return "Purchase:" + mSku + " state " + mPurchaseState + " " + mToken; }
}
