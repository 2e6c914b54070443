package com.fusepowered.fuseactivities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fusepowered.util.ActivityResults;
import com.fusepowered.util.FuseAdCallback;

/**
 * Stand-in for the Fuse SDK's ad screen (com.fusepowered): a blank screen that, when the user
 * closes it, answers AD_DISPLAYED and tells the ad's callback adWillClose.
 */
public class FuseApiAdBrowser extends Activity
{
	public static FuseAdCallback sCallback = null;

	@Override
	public void finish()
	{
		setResult(RESULT_OK, new Intent().setData(Uri.parse(ActivityResults.AD_DISPLAYED.name())));
		super.finish();
		if (sCallback != null) {
			sCallback.adWillClose();
			sCallback = null;
		}
	}
}
