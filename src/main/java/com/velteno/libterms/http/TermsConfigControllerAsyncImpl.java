/*
 * Offers the TermsConfigController interface on top of TermsConfigAsyncTask. initWithConfig packs
 * the settings into task parameters, naming itself as the task's listener, and
 * startDownloadTermsConfig launches the task. The task's onPostExecute calls back here, where the
 * result is cached and forwarded to the caller's listener. initWithConfig must run first, because
 * taskParams is only built there.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigControllerAsyncImpl implements TermsConfigController, TermsConfigController.TermsConfigControllerListener {
	
	TermsConfigAsyncTaskParams taskParams;
	Activity activity;
	TermsConfig termsConfig;
	TermsConfigControllerListener listener;

	@Override
	public void initWithConfig(final String endpoint, final String sdkVersion, final String appId, final SharedData sharedData, final boolean isPreCOPPA, final Integer ageWhenAccepted, final Terms.TermsComplianceLevel coppaCompliance, final Activity parentActivity, final String acceptLanguage) {
		this.taskParams = new TermsConfigAsyncTaskParams();
		taskParams.endpoint = endpoint;
		taskParams.sdkVersion = sdkVersion;
		taskParams.appId = appId;
		taskParams.preCoppa = isPreCOPPA;
		taskParams.ageWhenAccepted = ageWhenAccepted;
		taskParams.complianceLevel = coppaCompliance;
		// Routes the task's result through this object so that termsDownloaded can cache it before
		// forwarding it.
		taskParams.listener = this;
		taskParams.sharedData = sharedData;
		taskParams.acceptLanguage = acceptLanguage;
		
		this.activity = parentActivity;
	}


	@Override
	public void startDownloadTermsConfig(final TermsConfigControllerListener listener) {
		if (listener == null) throw new IllegalArgumentException("No listener");
		
		this.listener = listener;
		
		if (activity == null) {
			// No parent activity passed in so just go ahead and do it anyway...
			final TermsConfigAsyncTask task = new TermsConfigAsyncTask();
			task.execute(taskParams);
		} else {
			// The execute call is posted through the activity so the AsyncTask is started from the
			// UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final TermsConfigAsyncTask task = new TermsConfigAsyncTask();
					task.execute(taskParams);
				}
			});
		}
	}


	@Override
	public TermsConfig getCurrentTermsConfig() {
		// Stays null until a task reports success; a later failure does not clear it.
		return this.termsConfig;
	}

	
	@Override
	public void termsDownloaded(final TermsConfig terms) {
		this.termsConfig = terms;
		listener.termsDownloaded(terms);
	}

	
	@Override
	public void termsDownloadFailed(final String error) {
		listener.termsDownloadFailed(error);
	}
}
