package com.solrarel.s3eAndroidBillingV3.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Part of the Play Store billing stand-in (see IabHelper): the store's purchase screen. The user
 * pays when the store says the next purchase is paid, and else backs out.
 */
public class PurchaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(IabHelper.sNextPurchasePaid ? RESULT_OK : RESULT_CANCELED, getIntent());
		IabHelper.sNextPurchasePaid = false;
		finish();
	}
}
