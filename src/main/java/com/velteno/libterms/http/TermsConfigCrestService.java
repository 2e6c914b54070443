/*
 * Declares the single REST call that CRest turns into an HTTP request for the latest terms config;
 * every argument except the language goes into the URL path.
 */
package com.velteno.libterms.http;

import com.velteno.libterms.model.TermsConfig;

import org.codegist.crest.annotate.HeaderParam;
import org.codegist.crest.annotate.Path;
import org.codegist.crest.annotate.PathParam;

public interface TermsConfigCrestService {
	
	/**
	 * A null countryCode, currentVersion or ageWhenAccepted is sent as its defaultValue (unknown,
	 * 0 or 0), so every path segment stays filled.
	 */
	@Path("/getLatest/{countryCode}/{currentVersion}/{sdkVersion}/{appId}/{platform}/{isPreCoppa}/{ageWhenAccepted}/{coppaCompliance}")
	public TermsConfig getTermsConfig(
			@PathParam(value="countryCode", defaultValue="unknown") String countryCode,
			@PathParam(value="currentVersion", defaultValue="0") Integer currentVersion,
			@PathParam("sdkVersion") String sdkVersion,
			@PathParam("appId") String appId,
			@PathParam("platform") String platform,
			@PathParam("isPreCoppa") boolean isPreCoppa,
			@PathParam(value="ageWhenAccepted", defaultValue="0") Integer ageWhenAccepted,
			@PathParam("coppaCompliance") String coppaCompliance,
			@HeaderParam("accept-language") String acceptLanguage
			);
}
