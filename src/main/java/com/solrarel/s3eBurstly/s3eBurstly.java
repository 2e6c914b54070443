package com.solrarel.s3eBurstly;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class s3eBurstly {

	private static final String TAG = "s3eBurstly";

	private static s3eBurstly sInstance = null;

	private static Activity sActivity = null;

	private static final Object LOCK = new Object();


	public static void onCreateActivity(Activity activity, Bundle savedInstanceState) {
		synchronized(LOCK) {
			sActivity = activity;
			if (sInstance != null) {
				Log.d(TAG, "onCreateActivity begin");
				Log.d(TAG, "onCreateActivity end");
			}
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onSaveInstanceState begin");
				Log.d(TAG, "onSaveInstanceState end");
			}
		}
	}

	public static void onResumeActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onResumeActivity begin");
				Log.d(TAG, "onResumeActivity end");
			}
		}
	}

	public static void onPauseActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onPauseActivity begin");
				Log.d(TAG, "onPauseActivity end");
			}
		}
	}

	public static void onDestroyActivity() {
		synchronized(LOCK) {
			if (sInstance != null) {
				Log.d(TAG, "onDestroyActivity begin");
				if (sActivity.isFinishing()) {
					sInstance = null;
				}
				Log.d(TAG, "onDestroyActivity end");
			}

			sActivity = null;
		}
	}
}
