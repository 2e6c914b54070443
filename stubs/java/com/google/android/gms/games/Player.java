package com.google.android.gms.games;

import android.net.Uri;

/** Part of the Google Play games stand-in (see GamesClient): a player of the game. */
public class Player
{
	private final String mPlayerId;
	private final String mDisplayName;
	private final Uri mIconImageUri;

	public Player(String playerId, String displayName, Uri iconImageUri)
	{
		mPlayerId = playerId;
		mDisplayName = displayName;
		mIconImageUri = iconImageUri;
	}

	public String getPlayerId() { return mPlayerId; }
	public String getDisplayName() { return mDisplayName; }
	public boolean hasIconImage() { return mIconImageUri != null; }
	public Uri getIconImageUri() { return mIconImageUri; }
	/**
	 * Returns this, where Play services return a frozen copy.
	 */
	public Player freeze() { return this; }

	public String toString() { return mDisplayName; }
}
