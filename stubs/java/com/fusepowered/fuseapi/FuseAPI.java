package com.fusepowered.fuseapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseEvent;
import com.fusepowered.util.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Fuse SDK (com.fusepowered.fuseapi.FuseAPI): nothing is sent, what would be sent
 * is kept in memory. Only the members that s3eFuse calls.
 */
public final class FuseAPI
{
	/** "started", "resumed", "suspended" or "ended", null before any session. */
	public static String sSessionState = null;
	public static String sSessionKey = null;
	public static final List<VerifiedPurchase> sPurchases = new ArrayList<VerifiedPurchase>();
	public static final List<String> sEvents = new ArrayList<String>();
	public static int sLevel = 0;
	public static final Map<Integer, Integer> sCurrencies = new HashMap<Integer, Integer>();
	public static String sFacebookLogin = null;
	/** Notifications waiting to be shown; only a test puts them here. */
	public static final List<String> sNotifications = new ArrayList<String>();

	private static Activity sActivity = null;

	/**
	 * Gives a random UUID, where Play services give an OAuth access token.
	 */
	public static String libraryVersion()
	{
		return "stand-in";
	}

	public static void startSession(String key, Activity activity, Context context, final FuseAdCallback callback)
	{
		sSessionKey = key;
		sSessionState = "started";
		sActivity = activity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.sessionStartReceived();
			}
		});
	}

	public static void resumeSession(FuseAdCallback callback)
	{
		if (sSessionKey != null) {
			sSessionState = "resumed";
		}
	}

	public static void suspendSession()
	{
		if (sSessionKey != null) {
			sSessionState = "suspended";
		}
	}

	public static void endSession()
	{
		if (sSessionKey != null) {
			sSessionState = "ended";
		}
		sSessionKey = null;
	}

	public static void initializeFuseAPI(Activity activity, Context context)
	{
		sActivity = activity;
	}

	public static void checkAdAvailable(FuseAdCallback callback)
	{
		callback.adAvailabilityResponse(sSessionKey != null ? 1 : 0, 0);
	}

	public static void displayAd(FuseApiAdBrowser adBrowser, FuseAdCallback callback)
	{
		FuseApiAdBrowser.sCallback = callback;
		sActivity.startActivityForResult(new Intent(sActivity, FuseApiAdBrowser.class), 1);
	}

	public static void displayNotifications(AlertDialog.Builder builder)
	{
		if (!sNotifications.isEmpty()) {
			builder.setMessage(TextUtils.join("\n", sNotifications)).setPositiveButton("OK", null).show();
			sNotifications.clear();
		}
	}

	public static void registerInAppPurchase(VerifiedPurchase purchase, float price, String currency)
	{
		sPurchases.add(purchase);
	}

	public static FuseEvent registerEvent(String name, String paramName, String paramValue, HashMap<String, Number> variables)
	{
		if (name == null || name.length() == 0) {
			return FuseEvent.FUSE_EVENT_BAD_NAME;
		}
		sEvents.add(paramName == null ? name : name + " " + paramName + "=" + paramValue);
		return FuseEvent.FUSE_EVENT_OK;
	}

	public static void registerLevel(int level)
	{
		sLevel = level;
	}

	public static void registerCurrency(int type, int balance)
	{
		sCurrencies.put(type, balance);
	}

	public static void facebookLogin(final String facebookId, String email, String name, final FuseAdCallback callback)
	{
		sFacebookLogin = facebookId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.accountLoginComplete(1, facebookId);
			}
		});
	}
}
