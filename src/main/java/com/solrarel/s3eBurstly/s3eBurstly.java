package com.solrarel.s3eBurstly;

import android.app.Activity;
import android.os.Bundle;

/**
 * Every hook is empty, so calling them in any order, or never, changes nothing.
 */
public class s3eBurstly {

	// This program creates no Burstly banner, so the hooks have nothing to forward.

	public static void onCreateActivity(Activity activity, Bundle savedInstanceState) {
	}

	public static void onSaveInstanceState(Bundle outState) {
	}

	public static void onResumeActivity() {
	}

	public static void onPauseActivity() {
	}

	public static void onDestroyActivity() {
	}
}
