package com.sec.android.iap.sample;

import android.content.Context;

/** Part of the Samsung IAP stand-in (see helper.SamsungIapHelper): finds the app's strings by name. */
public final class Res
{
	public static int getStringResourceId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
