package com.facebook;

/** Part of the Facebook SDK 3 stand-in (see Session). */
public enum SessionDefaultAudience
{
	EVERYONE
}
