/*
 * Runs one terms-config download off the main thread. doInBackground checks the parameters and
 * builds a TermsConfigControllerImpl, which fetches synchronously with this task as its listener,
 * so a failure message lands in failureReason. onPostExecute then reports either the config or
 * that message to the listener from the parameters.
 */
package com.velteno.libterms.http;

import android.os.AsyncTask;

import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigAsyncTask extends AsyncTask<TermsConfigAsyncTaskParams, Integer, TermsConfig>
implements TermsConfigController.TermsConfigControllerListener {
	/**
	 * Set by the two callbacks during doInBackground and read in onPostExecute only when no config
	 * came back.
	 */
	String failureReason;
	TermsConfigController controller;
	TermsConfigController.TermsConfigControllerListener listener;
	
	
	@Override
	protected TermsConfig doInBackground(TermsConfigAsyncTaskParams... tParam) {
		final TermsConfigAsyncTaskParams param = tParam[0];
		
		// Every value must be present before any controller work starts; unlike
		// TermsConfigControllerImpl, this also rejects an empty acceptLanguage.
		if (param.appId == null || param.appId.isEmpty()) throw new IllegalArgumentException("No appId");
		if (param.endpoint == null || param.endpoint.isEmpty()) throw new IllegalArgumentException("No endpoint");
		if (param.sdkVersion == null || param.sdkVersion.isEmpty()) throw new IllegalArgumentException("No sdkVersion");
		if (param.listener == null) throw new IllegalArgumentException("No listener");
		if (param.sharedData == null) throw new IllegalArgumentException("No sharedPrefs");
		if (param.complianceLevel == null) throw new IllegalArgumentException("No complianceLevel");
		if (param.acceptLanguage == null || param.acceptLanguage.isEmpty()) throw new IllegalArgumentException("No acceptLanguage");
		
		listener = param.listener;
		controller = new TermsConfigControllerImpl();
		controller.initWithConfig(param.endpoint, param.sdkVersion, param.appId, param.sharedData, param.preCoppa, param.ageWhenAccepted, param.complianceLevel, null, param.acceptLanguage);
		// TermsConfigControllerImpl makes the request and calls back before returning, so
		// getCurrentTermsConfig below already holds the result, or null.
		controller.startDownloadTermsConfig(this);
		return controller.getCurrentTermsConfig();
	}
	
	
	@Override
	protected void onPostExecute(final TermsConfig terms) {
		if (terms != null) {
			listener.termsDownloaded(terms);
		} else {
			listener.termsDownloadFailed(failureReason);
		}
	}


	@Override
	public void termsDownloadFailed(String error) {
		failureReason = error;
	}


	@Override
	public void termsDownloaded(final TermsConfig terms) {
		failureReason = null;
	}
	
}
