package com.solrarel.s3eAndroidBillingV3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's In-app Billing v3 sample helper, the client of the Play Store's billing
 * service, which can't be had here. It is a store that answers unpaid: its catalogue, the
 * purchases owned and whether the next purchase gets paid are set only by a test.
 * Only the members that s3eAndroidBillingV3 calls.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<String, SkuDetails>();
	public static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	public static boolean sNextPurchasePaid = false;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	private int mRequestCode;
	private String mPurchasingSku;
	private String mPurchasingPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is ignored here; Google's helper keeps it to verify each purchase's signature.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void setPublicKey(String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	/**
	 * Always reports success without binding to a billing service; Google's helper reports an
	 * error when billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void dispose()
	{
		mDisposed = true;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				for (String sku : moreSkus) {
					if (sCatalogue.containsKey(sku)) {
						inv.mSkuMap.put(sku, sCatalogue.get(sku));
					}
				}
				inv.mPurchaseMap.putAll(sOwned);
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchasingPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(act, PurchaseActivity.class).putExtra("sku", sku), requestCode);
	}

	/**
	 * The data Intent is ignored; Google's helper reads the response code and signed purchase from
	 * it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_OK) {
			Purchase purchase = new Purchase(mPurchasingSku, 0, mPurchasingPayload);
			sOwned.put(mPurchasingSku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		post(new Runnable() {
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	private IabResult consume(Purchase purchase)
	{
		// Consuming compares the object against the static map, where Google's helper sends the
		// purchase token to the billing service.
		if (sOwned.get(purchase.getSku()) != purchase) {
			return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
		}
		sOwned.remove(purchase.getSku());
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}

	private void post(Runnable r)
	{
		if (mDisposed) return;
		if (mDebugLog) Log.d("IabHelper", "posting " + r);
		mHandler.post(r);
	}
}
