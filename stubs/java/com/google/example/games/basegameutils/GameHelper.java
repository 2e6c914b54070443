package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

/**
 * Stand-in for Google's BaseGameUtils GameHelper, over the games client stand-in (see
 * com.google.android.gms.games.GamesClient). Only the members that s3eGoogleGames calls.
 */
public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/** Whether the device's account signed in to the game before, as Play services remember it. */
	public static boolean sSignedInBefore = false;

	private GamesClient mGamesClient = null;
	private GameHelperListener mListener = null;
	private boolean mSignedIn = false;
	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity)
	{
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mGamesClient = new GamesClient();
	}

	public GamesClient getGamesClient() { return mGamesClient; }
	public boolean isSignedIn() { return mSignedIn; }
	public String getScopes() { return "https://www.googleapis.com/auth/games"; }

	public void onStart(Activity activity)
	{
		if (sSignedInBefore && GamesClient.sAccountName != null) {
			signIn();
		} else {
			debugLog("onStart: silent sign-in failed");
			mListener.onSignInFailed();
		}
	}

	public void onStop()
	{
		mSignedIn = false;
		mGamesClient.disconnect();
	}

	/**
	 * Only logs; Google's GameHelper finishes a pending sign-in resolution here.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		debugLog("onActivityResult " + requestCode + " " + responseCode);
	}

	/**
	 * Signs in at once when a test has set an account, with none of the real helper's sign-in
	 * screens.
	 */
	public void beginUserInitiatedSignIn()
	{
		if (GamesClient.sAccountName == null) {
			mListener.onSignInFailed();
			return;
		}
		sSignedInBefore = true;
		signIn();
	}

	public void signOut()
	{
		sSignedInBefore = false;
		mSignedIn = false;
		mGamesClient.disconnect();
	}

	private void signIn()
	{
		mSignedIn = true;
		mGamesClient.connect();
		mListener.onSignInSucceeded();
	}

	private void debugLog(String message)
	{
		if (mDebugLog) Log.d(mDebugTag, message);
	}
}
