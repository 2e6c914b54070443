package com.solrarel.s3eAndroidBillingV3.util;

/** Part of the Play Store billing stand-in (see IabHelper): a catalogue entry. */
public class SkuDetails
{
	String mSku;
	String mTitle;
	String mDescription;
	String mPrice;
	int mPriceAmountMicros;
	String mPriceCurrencyCode;

	/**
	 * Built from fields here; Google's sample class parses them from the store's JSON.
	 */
	public SkuDetails(String sku, String title, String description, String price, int priceAmountMicros, String priceCurrencyCode)
	{
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
	public int getPriceAmountMicros() { return mPriceAmountMicros; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

	public String toString() { return "SkuDetails:" + mSku + " " + mTitle + " " + mPrice; }
}
