package com.facebook;

/** Part of the Facebook SDK 3 stand-in (see Session). */
public enum SessionState
{
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
