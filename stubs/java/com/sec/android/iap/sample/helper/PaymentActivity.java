package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Part of the Samsung IAP stand-in (see SamsungIapHelper): the payment screen. The user pays when
 * the store says the next payment is paid, and else cancels; a paid item is then owned.
 */
public class PaymentActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String itemId = getIntent().getStringExtra("ITEM_ID");
		Intent result = new Intent().putExtra("THIRD_PARTY_NAME", getIntent().getStringExtra("THIRD_PARTY_NAME")).putExtra("ITEM_ID", itemId);
		boolean paid = SamsungIapHelper.sNextPaymentPaid;
		SamsungIapHelper.sNextPaymentPaid = false;
		if (paid && SamsungIapHelper.sCatalogue.containsKey(itemId)) {
			SamsungIapHelper.sOwned.add(SamsungIapHelper.sCatalogue.get(itemId));
			// RESULT_OBJECT holds only mItemId. Samsung's answer also carries purchase and payment
			// ids.
			result.putExtra("STATUS_CODE", 0).putExtra("RESULT_OBJECT", new JSONObject(java.util.Collections.singletonMap("mItemId", itemId)).toString());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED, result.putExtra("STATUS_CODE", 1).putExtra("ERROR_STRING", "Payment cancelled"));
		}
		finish();
	}
}
