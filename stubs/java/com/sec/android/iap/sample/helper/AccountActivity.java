package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.os.Bundle;

/** Part of the Samsung IAP stand-in (see SamsungIapHelper): the Samsung account screen, where the user signs in. */
public class AccountActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
