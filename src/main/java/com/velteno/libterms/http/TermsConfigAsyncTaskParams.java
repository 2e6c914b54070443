/*
 * Carries the inputs for one TermsConfigAsyncTask run; its fields are package-private, so classes
 * in this package, such as TermsConfigControllerAsyncImpl, fill them directly.
 */
package com.velteno.libterms.http;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

public final class TermsConfigAsyncTaskParams {
	/*default*/ String sdkVersion;
	/*default*/ String appId;
	/*default*/ String endpoint;
	/*default*/ boolean preCoppa;
	/*default*/ Integer ageWhenAccepted;
	/*default*/ Terms.TermsComplianceLevel complianceLevel;
	/*default*/ String acceptLanguage;
	/*default*/ TermsConfigController.TermsConfigControllerListener listener;
	/*default*/ SharedData sharedData;
}
