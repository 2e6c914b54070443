package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.games.GamesClient;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.util.UUID;

/** Part of the Google Play services stand-in (see com.google.android.gms.games.GamesClient): OAuth tokens for the signed-in account. */
public final class GoogleAuthUtil
{
	public static String getToken(Context context, String accountName, String scope) throws IOException
	{
		if (!GameHelper.sSignedInBefore || accountName == null || !accountName.equals(GamesClient.sAccountName)) {
			throw new IOException("Account not signed in: " + accountName);
		}
		return UUID.randomUUID().toString();
	}
}
