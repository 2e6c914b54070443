package com.amazon.inapp.purchasing;

import android.content.Context;

/** Part of the Amazon in-app purchasing v1 stand-in (see PurchasingManager): the store's answers. */
public abstract class PurchasingObserver
{
	public PurchasingObserver(Context context)
	{
	}

	public abstract void onSdkAvailable(boolean isSandboxMode);
	public abstract void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);
	public abstract void onItemDataResponse(ItemDataResponse itemDataResponse);
	public abstract void onPurchaseResponse(PurchaseResponse purchaseResponse);
	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
