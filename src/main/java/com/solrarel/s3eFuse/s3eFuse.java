/*
 * Bridges the Fuse SDK into an Android activity and reports the closing of an ad back to native
 * code. The host activity forwards its create, save-state, resume, pause, activity-result and
 * destroy callbacks to static methods, which act on the single live instance; that instance is
 * also the FuseAdCallback the SDK calls back. s3eFuse_startSession stores the API key, then starts
 * and resumes a session, and the key and the ad-display flag survive activity re-creation through
 * the saved-state Bundle. When a displayed ad ends, through adWillClose or the ad activity's
 * result, CallbackAdWillClose tells native code once.
 */
package com.solrarel.s3eFuse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.ActivityResults;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseEvent;
import com.fusepowered.util.FuseLoginError;
import com.fusepowered.util.VerifiedPurchase;

public class s3eFuse extends FuseAdCallback {


	private static final String TAG = "s3eFuse";

	
	// request code used to launch fuse activities
	private static final int RC_FUSE = 1;

	
	// activity extra state
	private static final String STATE_API_KEY = "s3eFuse_apiKey";
	private static final String STATE_IS_DISPLAYING_AD = "s3eFuse_isDisplayingAd";


	private static s3eFuse sInstance = null;

	/**
	 * Counts constructor calls; it is only read for logging.
	 */
	private static int sInitCounter = 0;

	
	private static Activity sActivity = null;

	
	private static final Object LOCK = new Object();
	

	// extension fields
	private String mApiKey = null;

	/**
	 * Set only by adAvailabilityResponse, and reset by s3eFuse_isAdAvailable before each check.
	 */
	private boolean mIsAdAvailable = false;

	// true if ad displayed and ad callback adWillClose not yet received
	private boolean mIsDisplayingAd = false;

	/**
	 * Replaces any previous instance, ending its Fuse session through dispose, so static lifecycle
	 * calls reach only this one.
	 */
	public s3eFuse() {

		Log.d(TAG, "s3eFuse() begin, android FuseAPI version " + FuseAPI.libraryVersion());

		synchronized (LOCK) {
			Log.d(TAG, "sInitCounter=" + sInitCounter);
			++sInitCounter;

			if (sInstance != null) {
				Log.w(TAG, "disposing old instance");
				sInstance.dispose();
				sInstance = null;
			}
			sInstance = this;
		}

		Log.d(TAG, "s3eFuse() end, expect startSession");
	}

	public static void onCreateActivity(Activity activity, Bundle savedInstanceState) {
		synchronized(LOCK) {
			sActivity = activity;
			if (sInstance != null) {
				Log.d(TAG, "onCreateActivity begin");
				sInstance.onCreateActivityInternal(savedInstanceState);
				Log.d(TAG, "onCreateActivity end");
			}
		}
	}

	
	/**
	 * Restores the key only when the bundle holds one, so a missing entry does not wipe a key
	 * already set; a session starts whenever a key is known. It reads sActivity, so
	 * onCreateActivity must have set it.
	 */
	private void onCreateActivityInternal(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// restore saved state
			String apiKey = savedInstanceState.getString(STATE_API_KEY);
			if (apiKey != null) {
				mApiKey = apiKey;
			}
			mIsDisplayingAd = savedInstanceState.getBoolean(STATE_IS_DISPLAYING_AD, false);

			Log.d(TAG, "restored state");
		}

		if(mApiKey != null) {
			Log.d(TAG, "startSession");
			FuseAPI.startSession(mApiKey, sActivity, sActivity.getApplicationContext(), this);
		}
	}

	/**
	 * Call this method from activity method onSaveInstanceState(Bundle).
	 * Saves the api key and the ad display flag into the given Bundle.
	 */
	public static void onSaveInstanceState(Bundle outState) {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onSaveInstanceState begin");
				sInstance.onSaveInstanceStateInternal(outState);
				Log.d(TAG, "onSaveInstanceState end");
			}
		}
	}

	private void onSaveInstanceStateInternal(Bundle outState) {
		outState.putString(STATE_API_KEY, mApiKey);
		outState.putBoolean(STATE_IS_DISPLAYING_AD, mIsDisplayingAd);
		Log.d(TAG, "saved state");
	}

	public static void onResumeActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onResumeActivity begin");
				sInstance.onResumeActivityInternal();
				Log.d(TAG, "onResumeActivity end");
			}
		}
	}

	private void onResumeActivityInternal() {
		FuseAPI.resumeSession(this);
	}

	public static void onPauseActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onPauseActivity begin, suspendSession");
				FuseAPI.suspendSession();
				Log.d(TAG, "onPauseActivity end");
			}
		}
	}

	/**
	 * Returns true only for request code RC_FUSE, so the activity can pass any other result to its
	 * own handling.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		boolean handled = false;
		if (sInstance != null) {
			Log.d(TAG, "onActivityResult begin");
			handled = sInstance.onActivityResultInternal(requestCode, resultCode, intent);
			Log.d(TAG, "onActivityResult end");
		}
		return handled;
	}

	private boolean onActivityResultInternal(int requestCode, int resultCode, Intent intent) {

		boolean handled = false;

		// Any result for the Fuse request code, successful or not, counts as the ad closing.
		if (requestCode == RC_FUSE) {
			if (resultCode == Activity.RESULT_OK) {
				android.net.Uri fuseData = intent.getData();
				// valueOf needs the Uri string to match an ActivityResults constant name exactly;
				// each case only logs it.
				ActivityResults results = ActivityResults.valueOf(fuseData.toString());
				switch (results) {
				case AD_DISPLAYED:
					Log.d(TAG, "AD_DISPLAYED");
					break;
				case AD_CLICKED:
					Log.d(TAG, "AD_CLICKED");
					break;
				case MORE_GAMES_DISPLAYED:
					Log.d(TAG, "MORE_GAMES_DISPLAYED");
					break;

				default:
					break;
				}

			}

			// The flag makes this path and adWillClose fire CallbackAdWillClose at most once per
			// displayed ad, whichever comes first.
			if (mIsDisplayingAd) {
				mIsDisplayingAd = false;
				CallbackAdWillClose();
			}
			handled = true;
		}
		return handled;
	}


	public static void onDestroyActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onDestroyActivity begin");
				sInstance.dispose();
				// When the activity is being re-created rather than finished, the instance is
				// kept; onCreateActivity brings back the key and flag from the saved Bundle and
				// starts the session again.
				if (sActivity.isFinishing()) {
					sInstance = null;
				}
				Log.d(TAG, "onDestroyActivity end");
			}

			sActivity = null;
		}
	}

	/**
	 * Ends the Fuse session and clears instance fields.
	 */
	private void dispose() {
		Log.d(TAG, "dispose begin, endSession");
		// Only the key is cleared; mIsDisplayingAd keeps its value.
		FuseAPI.endSession();
		// clear fields here
		this.mApiKey = null;

		Log.d(TAG, "dispose end");
	}

	// extension methods


	public void s3eFuse_startSession(String api_key) {
		Log.d(TAG, "s3eFuse_startSession");
		synchronized(LOCK) {
			this.mApiKey = api_key;
			// The null bundle skips restoring, so the session starts with api_key on the current
			// sActivity and is then resumed.
			onCreateActivityInternal(null);
			onResumeActivityInternal();
		}
	}

	public void s3eFuse_displayNotifications() {
		Log.d(TAG, "s3eFuse_displayNotifications");
		// Both null checks are needed: the activity may be destroyed between posting the Runnable
		// and its run on the UI thread.
		if (sActivity != null) {
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (sActivity != null) {
						Log.d(TAG, "s3eFuse_displayNotifications ui");
						AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
						FuseAPI.displayNotifications(builder);
					}
				}
			});
		}
	}

	public boolean s3eFuse_isAdAvailable() {
		Log.d(TAG, "s3eFuse_isAdAvailable");
		// The result is whatever adAvailabilityResponse set before checkAdAvailable returned; if
		// no response has arrived by then, false is returned.
		mIsAdAvailable = false;
		// causes adAvailabilityResponse()
		FuseAPI.checkAdAvailable(this);
		Log.d(TAG, "s3eFuse_isAdAvailable returns " + mIsAdAvailable);
		return mIsAdAvailable;
	}

	public void s3eFuse_displayAd() {
		Log.d(TAG, "s3eFuse_displayAd");
		if (sActivity != null) {
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (sActivity != null) {
						Log.d(TAG, "s3eFuse_displayAd ui");
						FuseAPI.initializeFuseAPI(sActivity, sActivity.getApplicationContext());
						FuseApiAdBrowser adBrowser = new FuseApiAdBrowser();
						// The flag is set before the ad shows, so a close arriving from either
						// path is matched to this display.
						mIsDisplayingAd = true;
						FuseAPI.displayAd(adBrowser, s3eFuse.this);
					}
				}
			});
		}
	}

	public void s3eFuse_AndroidGPlayRegisterInAppPurchase(int state, String productId,
			String orderId,
			String notificationId,
			long purchaseTime, String signature,
			float localPriceFloat,
			String quotedPrice) {
		Log.d(TAG, "s3eFuse_AndroidGPlayRegisterInAppPurchase " + orderId + " " + localPriceFloat + " " + quotedPrice);
		final String stateString;
		// Maps the store state code to the string VerifiedPurchase takes: 0, 1 and 2 as shown, and
		// any other value, such as 5, becomes "unknown".
		switch (state) {
		case 0:
			stateString = "purchased";
			break;
		case 1:
			stateString = "canceled";
			break;
		case 2:
			stateString = "refunded";
			break;
		default:
			stateString = "unknown";
			break;
		}
		VerifiedPurchase purchase = new VerifiedPurchase(stateString, productId, orderId, notificationId, purchaseTime, signature);
		FuseAPI.registerInAppPurchase(purchase, localPriceFloat, quotedPrice);
	}

	public void s3eFuse_registerEvent(String eventId) {
		Log.d(TAG, "s3eFuse_registerEvent " + eventId);
		// Null name, value and third argument register the event without parameters; a result
		// other than FUSE_EVENT_OK is only logged.
		FuseEvent fuseEvent = FuseAPI.registerEvent(eventId, null, null, null);
		if(fuseEvent != FuseEvent.FUSE_EVENT_OK) {
			Log.e(TAG, "s3eFuse_registerEvent failed: " + fuseEvent);
		}
	}
	
	public void s3eFuse_registerEventParam1(String eventId, String name, String value) {
		Log.d(TAG, "s3eFuse_registerEventParam1 " + eventId + " " + name + " " + value);
		FuseEvent fuseEvent = FuseAPI.registerEvent(eventId, name, value, null);
		if(fuseEvent != FuseEvent.FUSE_EVENT_OK) {
			Log.e(TAG, "s3eFuse_registerEventParam1 failed: " + fuseEvent);
		}
	}
	
	public void s3eFuse_registerLevel(int level) {
		Log.d(TAG, "s3eFuse_registerLevel " + level);
		FuseAPI.registerLevel(level);
	}

	public void s3eFuse_registerCurrency(int type, int amount) {
		Log.d(TAG, "s3eFuse_registerCurrency " + type + " " + amount);
		// Types outside 1 to 4 are logged and dropped; e.g. type 0 sends nothing to Fuse.
		if(type < 1 || type > 4) {
			Log.e(TAG, "currency type must be [1, 4]");
		}
		else {
			FuseAPI.registerCurrency(type, amount);
		}
	}

	public void s3eFuse_loginFacebook(String id, String email, int gender, String name) {
		Log.d(TAG, "s3eFuse_loginFacebook id " + id + " " + gender);
		FuseAPI.facebookLogin(id, email, name, this);
	}

	//
	// FuseAdCallback
	//

	@Override
	public void callback() {
		Log.d(TAG,"callback");
	}

	@Override
	public void sessionStartReceived() {
		Log.d(TAG,"sessionStartReceived");
	}

	@Override
	public void gameConfigurationReceived() {
		Log.d(TAG,"gameConfigurationReceived");
	}

	@Override
	public void sessionLoginError(FuseLoginError error) {
		Log.d(TAG,"sessionLoginError " + error);
	}

	@Override
	public void timeUpdated(int time) {
		Log.d(TAG,"timeUpdated " + time);
	}

	@Override
	public void accountLoginComplete(int type, String accountId) {
		Log.d(TAG,"accountLoginComplete type=" + type + " " + accountId);
	}

	@Override
	public void notificationAction(String action) {
		Log.d(TAG,"notificationAction " + action);
	}

	@Override
	public void incentiveActionCompletedStatus(String status) {
		Log.d(TAG,"incentiveActionCompletedStatus " + status);
	}

	@Override
	public void rewardRedeemed(int amount, int currency, String name, String message) {
		Log.d(TAG,"rewardRedeemed");
	}


	@Override
	public void adAvailabilityResponse(int available, int error) {
		Log.d(TAG,"adAvailabilityResponse available=" + available + " error=" + error);
		// A count of 1 or more means an ad is available; 0 or less leaves the flag false.
		mIsAdAvailable = available >= 1;
	}

	@Override
	public void adClicked() {
		Log.d(TAG,"adClicked");
	}

	@Override
	public void adWillClose() {
		Log.d(TAG,"adWillClose");
		if (mIsDisplayingAd) {
			mIsDisplayingAd = false;
			CallbackAdWillClose();
		}
	}

	@Override
	public void adDisplayed() {
		Log.d(TAG,"adDisplayed");
	}

	/**
	 * Implemented in native code and bound through JNI; called from adWillClose and
	 * onActivityResultInternal.
	 */
	private native void CallbackAdWillClose();
}
