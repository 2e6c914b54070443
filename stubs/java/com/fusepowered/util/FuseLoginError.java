package com.fusepowered.util;

/** Stand-in for the Fuse SDK's login error (com.fusepowered). */
public enum FuseLoginError
{
	FUSE_LOGIN_ERROR
}
