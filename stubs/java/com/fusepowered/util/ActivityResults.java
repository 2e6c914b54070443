package com.fusepowered.util;

/** Stand-in for the Fuse SDK's ad screen results (com.fusepowered), carried as the result intent's data. */
public enum ActivityResults
{
	AD_DISPLAYED,
	AD_CLICKED,
	MORE_GAMES_DISPLAYED
}
