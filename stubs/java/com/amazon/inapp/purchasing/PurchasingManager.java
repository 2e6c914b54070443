package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore in-app purchasing v1 client (com.amazon.inapp.purchasing), which
 * no registry serves. It is a store that answers unpaid: the signed-in user, the catalogue, the
 * user's receipts, the revoked skus and whether the next purchase gets paid are set only by a test.
 * Every answer reaches the registered observer on the main looper. Only the members that
 * s3eAmazonBilling calls.
 */
public final class PurchasingManager
{
	/** Receipts answered per purchase updates request. */
	static final int PAGE_SIZE = 10;

	public static String sUserId = null;
	public static final Map<String, Item> sCatalogue = new LinkedHashMap<String, Item>();
	public static final List<Receipt> sReceipts = new ArrayList<Receipt>();
	public static final Set<String> sRevokedSkus = new HashSet<String>();
	public static boolean sNextPurchasePaid = false;

	private static PurchasingObserver sObserver = null;
	private static int sRequestCount = 0;

	public static void registerObserver(final PurchasingObserver observer)
	{
		sObserver = observer;
		post(new Runnable() {
			public void run() {
				// The sandbox flag is always false here, whereas the Amazon client reports true
				// when it runs in its sandbox mode.
				observer.onSdkAvailable(false);
			}
		});
	}

	public static String initiateGetUserIdRequest()
	{
		final GetUserIdResponse response = sUserId != null
				? new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, sUserId)
				: new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.FAILED, null);
		post(new Runnable() {
			public void run() {
				sObserver.onGetUserIdResponse(response);
			}
		});
		return nextRequestId();
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (sCatalogue.containsKey(sku)) {
				items.put(sku, sCatalogue.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		ItemDataResponse.ItemDataRequestStatus status = sCatalogue.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.FAILED
				: unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		final ItemDataResponse response = new ItemDataResponse(status, unavailable, items);
		post(new Runnable() {
			public void run() {
				sObserver.onItemDataResponse(response);
			}
		});
		return nextRequestId();
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String requestId = nextRequestId();
		Item item = sCatalogue.get(sku);
		Receipt receipt = null;
		// No store dialog is shown here: sNextPurchasePaid alone decides whether a valid, not yet
		// owned sku is bought, and it is cleared on every request, so one set flag covers one
		// request even if that request ends INVALID_SKU or ALREADY_ENTITLED.
		boolean paid = sNextPurchasePaid;
		sNextPurchasePaid = false;
		PurchaseResponse.PurchaseRequestStatus status;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (item.getItemType() == Item.ItemType.ENTITLED && owns(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		} else if (!paid) {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		} else {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, item.getItemType());
			sReceipts.add(receipt);
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
		post(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		int end = Math.min(offset.mIndex + PAGE_SIZE, sReceipts.size());
		List<Receipt> receipts = new ArrayList<Receipt>(sReceipts.subList(Math.min(offset.mIndex, end), end));
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(sUserId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts,
				new HashSet<String>(sRevokedSkus), new Offset(end), end < sReceipts.size());
		post(new Runnable() {
			public void run() {
				sObserver.onPurchaseUpdatesResponse(response);
			}
		});
		return nextRequestId();
	}

	private static boolean owns(String sku)
	{
		for (Receipt receipt : sReceipts) {
			if (receipt.getSku().equals(sku)) return true;
		}
		return false;
	}

	private static String nextRequestId()
	{
		return "request-" + (++sRequestCount);
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
