package com.amazon.inapp.purchasing;

/** Part of the Amazon in-app purchasing v1 stand-in (see PurchasingManager): an item the user owns. */
public class Receipt
{
	private final String mSku;
	private final Item.ItemType mItemType;

	public Receipt(String sku, Item.ItemType itemType)
	{
		mSku = sku;
		mItemType = itemType;
	}

	public String getSku() { return mSku; }
	public Item.ItemType getItemType() { return mItemType; }

	public String toString() { return "Receipt " + mSku + " " + mItemType; }
}
