package com.facebook;

/** Part of the Facebook SDK 3 stand-in (see Session): a request's answer. */
public class Response
{
	private final FacebookException mError;

	Response(FacebookException error)
	{
		mError = error;
	}

	public FacebookException getError() { return mError; }
}
