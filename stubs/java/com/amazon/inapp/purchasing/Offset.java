package com.amazon.inapp.purchasing;

/** Part of the Amazon in-app purchasing v1 stand-in (see PurchasingManager): a place in the user's receipts. */
public final class Offset
{
	public static final Offset BEGINNING = new Offset(0);

	final int mIndex;

	Offset(int index)
	{
		mIndex = index;
	}

	public static Offset fromString(String offset)
	{
		return new Offset(Integer.parseInt(offset));
	}

	public String toString() { return Integer.toString(mIndex); }
}
