package com.facebook;

/** Part of the Facebook SDK 3 stand-in (see Session). */
public final class Settings
{
	public static String getSdkVersion()
	{
		// A fixed string here; the real SDK returns its version number.
		return "3 stand-in";
	}
}
