package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** Part of the Samsung IAP stand-in (see helper.SamsungIapHelper): a payment's receipt, read from its JSON. */
public class PurchaseVO
{
	private String mItemId;

	public PurchaseVO(String json)
	{
		try {
			mItemId = new JSONObject(json).getString("mItemId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getItemId() { return mItemId; }
}
