package com.fusepowered.util;

/** Stand-in for the Fuse SDK's event registration answer (com.fusepowered). */
public enum FuseEvent
{
	FUSE_EVENT_OK,
	FUSE_EVENT_BAD_NAME
}
