/*
 * Fetches the terms configuration over HTTP on the calling thread. initWithConfig checks and
 * stores the settings, reads the stored country code and accepted version from SharedData, and
 * builds a CRest proxy of TermsConfigCrestService for the endpoint. startDownloadTermsConfig turns
 * the compliance level into a path string, makes the call and notifies its listener before
 * returning.
 */
package com.velteno.libterms.http;

import android.app.Activity;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

public final class TermsConfigControllerImpl implements TermsConfigController {

	String sdkVersion;
	String errorMessage;
	String appId;
	CRest restClient;
	TermsConfig termsConfig;
	TermsConfigControllerListener listener;
	TermsConfigCrestService crestService;
	boolean preCoppa;
	Integer ageWhenAccepted;
	Terms.TermsComplianceLevel complianceLevel;
	String countryCode;
	Integer versionUserAccepted;
	String acceptLanguage;
	SharedData sharedData;
	
	
	@Override
	public void initWithConfig(final String endpoint, final String sdkVersion, final String appId, final SharedData sharedData, final boolean isPreCOPPA, final Integer ageWhenAccepted, final Terms.TermsComplianceLevel coppaCompliance, final Activity activity, final String acceptLanguage) {
		if ((endpoint == null) || (endpoint.isEmpty())) { throw new IllegalArgumentException("No endpoint"); }
		if ((sdkVersion == null) || (sdkVersion.isEmpty())) { throw new IllegalArgumentException("No sdkVersion"); }
		if ((appId == null) || (appId.isEmpty())) { throw new IllegalArgumentException("No appId"); }
		if (sharedData == null) { throw new IllegalArgumentException("No sharedData"); }
		if (coppaCompliance == null) { throw new IllegalArgumentException("No coppaCompliance or not one of the three"); }
		// Only null is rejected here; an empty acceptLanguage is sent as the header value.
		if (acceptLanguage == null) { throw new IllegalArgumentException("No accept language"); }
		
		this.sdkVersion = sdkVersion;
		this.appId = appId;
		this.sharedData = sharedData;
		this.preCoppa = isPreCOPPA;
		this.ageWhenAccepted = ageWhenAccepted;
		this.complianceLevel = coppaCompliance;
		this.acceptLanguage = acceptLanguage;
		
		// Must follow the assignments above, since it reads this.sharedData.
		loadStoredSettings();
		
		// The JSON deserializer is also bound to text/plain, so responses with that content type
		// are still parsed into TermsConfig.
		restClient = new CRestBuilder()
    			  		.setHttpChannelFactory(HttpClientHttpChannelFactory.class)
    					.property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, endpoint)

    			  		.bindJsonDeserializerWith("text/plain")
    			  		.build();
		
		crestService = restClient.build(TermsConfigCrestService.class);
	}
	
	
	@Override
	public void startDownloadTermsConfig(TermsConfigControllerListener listener) {
		this.listener = listener;
		
		String clString = "";
		// complianceLevel is set only by initWithConfig, so that call must come first; any enum
		// value other than the three listed throws.
		switch (complianceLevel) {
		case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
			clString = "ageGated";
			break;
		case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
			clString = "ageSensitive";
			break;
		case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
			clString = "fullyCompliant";
			break;
		default:
			throw new IllegalStateException("Dodgy compliance level");
		}
		
		Log.d("Terms", "Device language for HTTP 'accept-language' Header: " + acceptLanguage);
		
		try {
			// Blocks until the server answers. Take country GB, a stored version of -1 (nulled by
			// loadStoredSettings), sdkVersion 1.2, app id abc, preCoppa false, no age, and
			// ageGated. The path becomes /getLatest/GB/0/1.2/abc/, then the platform value, then
			// /false/0/ageGated.
			termsConfig = crestService.getTermsConfig(countryCode, versionUserAccepted, sdkVersion, appId, ServerConfig.PLATFORM, preCoppa, ageWhenAccepted, clString, acceptLanguage);
		} catch (CRestException e) {
			// termsConfig keeps its previous value (null on a first call), and this message is
			// what termsDownloadFailed receives below.
			errorMessage = e.getLocalizedMessage();
		}
		
		if (this.listener != null) {
			if (termsConfig != null) {
				this.listener.termsDownloaded(termsConfig);
			} else {
				this.listener.termsDownloadFailed(errorMessage);
			}
		}
	}


	@Override
	public TermsConfig getCurrentTermsConfig() {
		return this.termsConfig;
	}
	
	
	private void loadStoredSettings() {
		sharedData.loadStoredConfig();
		countryCode = sharedData.getCountryCode();
		versionUserAccepted = sharedData.getVersionUserAccepted();
		// -1 means no accepted version; the resulting null makes the request path fall back to its
		// default of 0.
		if ((versionUserAccepted != null) && (versionUserAccepted.intValue() == -1)) {
			versionUserAccepted = null;
		}
	}
}
