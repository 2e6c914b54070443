/*
 * Bridges Flurry analytics into an Android activity. The host activity forwards its create,
 * save-state, start, stop and destroy callbacks to static methods, which pass them under a shared
 * lock to the one live instance. That instance holds the API key, which s3eFlurryStart sets and
 * the saved-state Bundle carries across activity re-creation. A session opens on start and closes
 * on stop, and the event methods hand event names and string parameters straight to FlurryAgent.
 */
package com.solrarel.s3eFlurry;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class s3eFlurry {

	private static final String TAG = "s3eFlurry";

	private static final String STATE_API_KEY = "mApiKey";

	
	/**
	 * The most recently constructed instance; every static lifecycle call does nothing while it is
	 * null.
	 */
	private static s3eFlurry sInstance = null;

	
	/**
	 * Set in onCreateActivity and cleared in onDestroyActivity; session calls pass it to
	 * FlurryAgent, so they need onCreateActivity to have run first.
	 */
	private static Activity sActivity = null;

	
	/**
	 * Guards sInstance, sActivity and the key across the lifecycle and extension calls.
	 */
	private static final Object LOCK = new Object();
	

	
	private String mApiKey = null;

	
	
	public s3eFlurry() {
		Log.d(TAG, "s3eFlurry()");
		// Only one instance is kept: a previous one has its key cleared and is replaced, so later
		// lifecycle calls reach this object.
		synchronized (LOCK) {
			Log.d(TAG, "ctor begin");
			if (sInstance != null) {
				Log.w(TAG, "disposing old sInstance");
				sInstance.dispose();
				sInstance = null;
			}
			sInstance = this;
			Log.d(TAG, "ctor end, expecting s3eFlurryStart");
		}
	}


	public static void onCreateActivity(Activity activity, Bundle savedInstanceState) {
		synchronized(LOCK) {
			sActivity = activity;
			if (sInstance != null) {
				Log.d(TAG, "onCreateActivity begin");
				sInstance.onCreateActivityInternal(activity, savedInstanceState);
				Log.d(TAG, "onCreateActivity end");
			}
		}
	}

	/**
	 * Only a non-null bundle restores the key, so a fresh start leaves mApiKey as s3eFlurryStart
	 * set it.
	 */
	private void onCreateActivityInternal(Activity activity, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			Log.d(TAG, "restoring state");
			mApiKey = savedInstanceState.getString(STATE_API_KEY);
		}
	}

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
	}


	public static void onStartActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onStartActivity begin");
				sInstance.onStartActivityInternal();
				Log.d(TAG, "onStartActivity end");
			}
		}
	}

	private void onStartActivityInternal() {
		// Opens a session with whatever key is held; before s3eFlurryStart this is the key
		// restored from state, or null.
		FlurryAgent.onStartSession(sActivity, mApiKey);
	}


	public static void onStopActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onStopActivity begin, end session");
				FlurryAgent.onEndSession(sActivity);
				Log.d(TAG, "onStopActivity end");
			}
		}
	}


	public static void onDestroyActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onDestroyActivity begin");
				sInstance.dispose();
				// A destroy without finishing keeps the instance for the re-created activity,
				// whose onCreateActivity restores the key that dispose just cleared, reading it
				// from the saved Bundle.
				if (sActivity.isFinishing()) {
					sInstance = null;
				}
				Log.d(TAG, "onDestroyActivity end");
			}

			sActivity = null;
		}
	}

	// instance methods

	private void dispose() {
		Log.d(TAG, "dispose begin");
		// clear fields
		this.mApiKey = null;
		Log.d(TAG, "dispose end");
	}

	public void s3eFlurryStart(String apiKey) {
		// Logs only the last four characters of the key, e.g. "abcdefgh" logs "*efgh"; a key
		// shorter than four characters is logged in full.
		Log.d(TAG, "s3eFlurryStart *" + apiKey.substring(apiKey.length() >= 4 ? apiKey.length() - 4 : 0));
		synchronized(LOCK) {
			this.mApiKey = apiKey;
			// The null bundle restores nothing, then the session starts on the current sActivity
			// with the new key.
			onCreateActivityInternal(sActivity, null);
			onStartActivityInternal();
		}
	}

	public void s3eFlurrySetDebugLogEnabled() {
		Log.d(TAG, "s3eFlurrySetDebugLogEnabled");
		synchronized(LOCK) {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
		}
	}

	public void s3eFlurryLogEvent(String eventId, boolean timed) {
		Log.d(TAG, "s3eFlurryLogEvent " + eventId + (timed ? " timed" : ""));
		synchronized(LOCK) {
			FlurryAgent.logEvent(eventId, timed);
		}
	}

	public void s3eFlurryLogEventParam1(String eventId, String k1, String v1, boolean timed) {

		// singletonMap gives an immutable map with exactly one entry.
		Map<String, String> params = Collections.singletonMap(k1, v1);

		Log.d(TAG, "s3eFlurryLogEventParam1 " + (timed ? "timed " : "") + eventId + " " + params);
		synchronized(LOCK) {
			FlurryAgent.logEvent(eventId, params, timed);
		}
	}

	public void s3eFlurryLogEventParam2(String eventId, String k1, String v1, String k2, String v2, boolean timed) {

		// If k1 equals k2 the map keeps a single entry holding v2; the same holds for duplicate
		// keys in the three-parameter variant.
		Map<String, String> params = new HashMap<String, String>();
		params.put(k1, v1);
		params.put(k2, v2);

		Log.d(TAG, "s3eFlurryLogEventParam2 " + (timed ? "timed " : "") + eventId + " " + params);
		synchronized(LOCK) {
			FlurryAgent.logEvent(eventId, params, timed);
		}
	}

	public void s3eFlurryLogEventParam3(String eventId, String k1, String v1, String k2, String v2, String k3, String v3, boolean timed) {

		Map<String, String> params = new HashMap<String, String>();
		params.put(k1, v1);
		params.put(k2, v2);
		params.put(k3, v3);

		Log.d(TAG, "s3eFlurryLogEventParam3 " + (timed ? "timed " : "") + eventId + " " + params);
		synchronized(LOCK) {
			FlurryAgent.logEvent(eventId, params, timed);
		}
	}

	public void s3eFlurryEndTimedEvent(String eventId) {
		Log.d(TAG, "s3eFlurryEndTimedEvent " + eventId);
		synchronized(LOCK) {
			FlurryAgent.endTimedEvent(eventId);
		}
	}

	public void s3eFlurryEndTimedEventParam1(String eventId, String k1, String v1) {
		Log.d(TAG, "s3eFlurryEndTimedEventParam1 " + eventId + " " + k1 + " " + v1);
		synchronized(LOCK) {
			FlurryAgent.endTimedEvent(eventId, Collections.singletonMap(k1, v1));
		}
	}
}
