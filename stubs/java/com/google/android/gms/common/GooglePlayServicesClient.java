package com.google.android.gms.common;

import android.os.Bundle;

/** Part of the Google Play services stand-in (see com.google.android.gms.games.GamesClient). */
public interface GooglePlayServicesClient
{
	interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onDisconnected();
	}
}
