package com.ideaworks3d.marmalade;

import android.util.Log;

import com.google.android.gms.games.Player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Marmalade engine's native side: one Robolectric shadow per class that declares
 * native callbacks (listed under shadows= in robolectric.properties). Each callback is logged and
 * appended, with its arguments, to sCallbacks, which runs and tests read.
 */
public final class Engine
{
	private static final String TAG = "Engine";

	public static final List<Object[]> sCallbacks = Collections.synchronizedList(new ArrayList<Object[]>());

	/**
	 * Each shadow method below ends here instead of in the extension's native code, so callbacks
	 * are only recorded and reach no game code.
	 */
	static void received(Object... call)
	{
		Log.d(TAG, Arrays.deepToString(call));
		sCallbacks.add(call);
	}

	/** The callbacks received so far, each written as [name, arg, ...]. */
	public static List<String> calls()
	{
		List<String> calls = new ArrayList<String>();
		// Collections.synchronizedList locks single calls but not iteration, so the copy holds the
		// list's own lock to keep received from adding in mid-loop.
		synchronized (sCallbacks) {
			for (Object[] call : sCallbacks) {
				calls.add(Arrays.deepToString(call));
			}
		}
		return calls;
	}

	@Implements(className = "com.solrarel.s3eAlert.s3eAlert", isInAndroidSdk = false)
	public static class Alert
	{
		@Implementation
		protected void CallbackButtonClicked(int buttonIndex) { received("ButtonClicked", buttonIndex); }
	}

	@Implements(className = "com.solrarel.s3eAmazonBilling.s3eAmazonBilling", isInAndroidSdk = false)
	public static class AmazonBilling
	{
		@Implementation
		protected void CallbackItemDataReceived(String sku, String title, String description, String price) { received("ItemDataReceived", sku, title, description, price); }
		@Implementation
		protected void CallbackPurchaseFinished(String sku, boolean success) { received("PurchaseFinished", sku, success); }
		@Implementation
		protected void CallbackItemRevoked(String sku) { received("ItemRevoked", sku); }
	}

	@Implements(className = "com.solrarel.s3eAndroidBillingV3.s3eAndroidBillingV3", isInAndroidSdk = false)
	public static class AndroidBillingV3
	{
		@Implementation
		protected void CallbackItemDataReceived(String sku, String title, String description, String price, int priceAmountMicros, String priceCurrencyCode) { received("ItemDataReceived", sku, title, description, price, priceAmountMicros, priceCurrencyCode); }
		@Implementation
		protected void CallbackItemRevoked(String sku, int purchaseState, String token, String orderId, long purchaseTime, String developerPayload) { received("ItemRevoked", sku, purchaseState, token, orderId, purchaseTime, developerPayload); }
		@Implementation
		protected void CallbackPurchaseFinished(String sku, boolean success, String token, String orderId, long purchaseTime, String developerPayload) { received("PurchaseFinished", sku, success, token, orderId, purchaseTime, developerPayload); }
	}

	@Implements(className = "com.solrarel.s3eFacebookSDK.s3eFacebookSDK", isInAndroidSdk = false)
	public static class FacebookSDK
	{
		@Implementation
		protected void CallbackSessionStateChanged() { received("SessionStateChanged"); }
		@Implementation
		protected void CallbackRequestsDialogFinished(boolean result) { received("RequestsDialogFinished", result); }
		@Implementation
		protected void CallbackFeedDialogFinished(boolean result) { received("FeedDialogFinished", result); }
		@Implementation
		protected void CallbackFriendsSelected(int numSelected, String ids) { received("FriendsSelected", numSelected, ids); }
	}

	@Implements(className = "com.solrarel.s3eFuse.s3eFuse", isInAndroidSdk = false)
	public static class Fuse
	{
		@Implementation
		protected void CallbackAdWillClose() { received("AdWillClose"); }
	}

	@Implements(className = "com.solrarel.s3eGoogleGames.s3eGoogleGames", isInAndroidSdk = false)
	public static class GoogleGames
	{
		@Implementation
		protected void CallbackAchievementsLoaded(int len, String[] idArray) { received("AchievementsLoaded", len, idArray); }
		@Implementation
		protected void CallbackScoresLoaded(String id, int len, long[] scores, Player[] players) { received("ScoresLoaded", id, len, scores, players); }
		@Implementation
		protected void CallbackSignInFailed() { received("SignInFailed"); }
		@Implementation
		protected void CallbackSignInSucceded() { received("SignInSucceded"); }
		@Implementation
		protected void CallbackPlayerPhotoLoaded(String playerId, boolean error, boolean isImageAttached, int imageLength, byte[] imageData) { received("PlayerPhotoLoaded", playerId, error, isImageAttached, imageLength, imageData); }
	}

	@Implements(className = "com.solrarel.s3eSamsungIAP.s3eSamsungIAP", isInAndroidSdk = false)
	public static class SamsungIAP
	{
		@Implementation
		protected void CallbackItemDataReceived(String itemId, String name, String price) { received("ItemDataReceived", itemId, name, price); }
		@Implementation
		protected void CallbackItemRevoked(String itemId) { received("ItemRevoked", itemId); }
		@Implementation
		protected void CallbackPurchaseFinished(String itemId, boolean res) { received("PurchaseFinished", itemId, res); }
	}

	@Implements(className = "s3eOffers", isInAndroidSdk = false)
	public static class Offers
	{
		@Implementation
		protected void ageVerificationCriteriaMetCallback() { received("CriteriaMet"); }
		@Implementation
		protected void ageVerificationCriteriaNotMetCallback() { received("CriteriaNotMet"); }
		@Implementation
		protected void ageVerificationPendingDialogDisplaygCallback() { received("PendingDialogDisplay"); }
	}
}
