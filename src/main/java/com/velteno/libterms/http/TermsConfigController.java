package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

/**
 * Call initWithConfig before startDownloadTermsConfig. TermsConfigControllerImpl downloads on the
 * calling thread and calls the listener before returning. TermsConfigControllerAsyncImpl runs that
 * through an AsyncTask and calls the listener later, on the UI thread.
 */
public interface TermsConfigController {

	/**
	 * interface for listeners of the TermsConfigController
	 * 
	 */
	public interface TermsConfigControllerListener {
		/**
		 * Callback to indicate the terms download is complete
		 */
		void termsDownloaded(final TermsConfig termsConfig);
		/**
		 * Callback to indicate the terms download failed
		 * @param errorMessage An error message (if any) to indicate network failure etc.
		 */
		void termsDownloadFailed(String errorMessage);
	}


	/**
	 * Initialises the TermsConfigController with provided parameters
	 * @param endpoint Server endpoint
	 * @param sdkVersion The SDK version
	 * @param appId The App Id
	 * @param activity activity
	 */
	void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharedData, boolean isPreCoppa, Integer ageWhenAccepted, Terms.TermsComplianceLevel coppaCompliance, Activity activity, String acceptLanguage);


	/**
	 * Initiates a terms download
	 */
	void startDownloadTermsConfig(final TermsConfigControllerListener listener);
	
	/**
	 * @return The current downloaded {@link TermsConfig}, or null if there isn't one or there was an error
	 */
	TermsConfig getCurrentTermsConfig();
}
