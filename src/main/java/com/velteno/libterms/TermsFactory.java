package com.velteno.libterms;

import android.app.Activity;

/**
 * Factory class for Terms instances
 * 
 */
public final class TermsFactory {
	/**
	 * Creates and returns an instance of the Terms API.
	 * 
	 * @param hostActivity
	 *            The Activity that will host the Terms process.(The one that
	 *            calls this Factory method)
	 * @param listener
	 *            A class that implements TermsListener
	 * @param theComplianceLevel
	 *            Terms compliance level to use.
	 * @return An instance of the Terms
	 */
	public static final Terms getInstance(Activity hostActivity,
			TermsListener listener, boolean preCOPPA,
			Terms.TermsComplianceLevel theComplianceLevel,
			TermsUIConfig theTermsUIConfig) {
		// Passes a null resource package, so resources are looked up in the caller's own package.
		return new TermsImpl(hostActivity, listener, preCOPPA,
				theComplianceLevel, theTermsUIConfig, null);
	}
	
	/**
	 * Creates and returns an instance of the Terms API.
	 * 
	 * @param hostActivity
	 *            The Activity that will host the Terms process.(The one that
	 *            calls this Factory method)
	 * @param listener
	 *            A class that implements TermsListener
	 * @param theComplianceLevel
	 *            Terms compliance level to use.
	 * @param resourcePackageName
	 *            package name to search for resources in, or null to just look in your own package.
	 * @return An instance of the Terms
	 */
	public static final Terms getInstance(Activity hostActivity,
			TermsListener listener, boolean preCOPPA,
			Terms.TermsComplianceLevel theComplianceLevel, 
			TermsUIConfig theTermsUIConfig, 
			String resourcePackageName)
			{
		// Each call builds a new TermsImpl; nothing is cached or shared between calls, so every
		// call yields a separate instance.
		return new TermsImpl(hostActivity, listener, preCOPPA, theComplianceLevel, theTermsUIConfig, resourcePackageName);
	}
}
