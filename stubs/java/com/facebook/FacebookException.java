package com.facebook;

/** Part of the Facebook SDK 3 stand-in (see Session). */
public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
