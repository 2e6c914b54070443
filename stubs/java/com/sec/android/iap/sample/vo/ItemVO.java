package com.sec.android.iap.sample.vo;

/** Part of the Samsung IAP stand-in (see helper.SamsungIapHelper): an item of a group's catalogue. */
public class ItemVO
{
	private final String mItemId;
	private final String mItemName;
	private final String mItemPriceString;
	private final String mType;

	/** @param type "00" consumable, "01" non-consumable */
	public ItemVO(String itemId, String itemName, String itemPriceString, String type)
	{
		mItemId = itemId;
		mItemName = itemName;
		mItemPriceString = itemPriceString;
		mType = type;
	}

	public String getItemId() { return mItemId; }
	public String getItemName() { return mItemName; }
	public String getItemPriceString() { return mItemPriceString; }
	public String getType() { return mType; }
}
