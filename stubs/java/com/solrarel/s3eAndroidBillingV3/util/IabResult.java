package com.solrarel.s3eAndroidBillingV3.util;

/** Part of the Play Store billing stand-in (see IabHelper): the outcome of a billing call. */
public class IabResult
{
	int mResponse;
	String mMessage;

	/**
	 * The real class appends the response's description, not its number.
	 */
	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
}
