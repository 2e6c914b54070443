package com.facebook;

/** Part of the Facebook SDK 3 stand-in (see Session): the user cancelled. */
public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
