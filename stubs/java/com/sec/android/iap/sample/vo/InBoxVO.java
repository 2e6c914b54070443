package com.sec.android.iap.sample.vo;

/** Part of the Samsung IAP stand-in (see helper.SamsungIapHelper): an item the user owns. */
public class InBoxVO extends ItemVO
{
	public InBoxVO(ItemVO item)
	{
		super(item.getItemId(), item.getItemName(), item.getItemPriceString(), item.getType());
	}
}
