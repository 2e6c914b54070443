package com.velteno.libterms;

import android.content.Intent;

/**
 * Manages the Terms session and flow; instances are obtained from
 * {@link TermsFactory}.
 */
public interface Terms {
	/**
	 * Returns the Intent required to launch an Activity for the End User
	 * License Agreement. You must launch this Activity in the Activity(or
	 * context) that is launching the Intent via: {@link Activity}
	 * .startActivity(Terms.intentForEndUserLicenseAgreement());
	 */
	public Intent intentForEndUserLicenseAgreement();

	/**
	 * Returns the Intent required to launch an Activity for the Privacy Policy.
	 * You must launch this Activity in the Activity(or context) that is
	 * launching the Intent via:
	 * {@link Activity}.startActivity(Terms.intentForPrivacyPolicy());
	 */
	public Intent intentForPrivacyPolicy();

	/**
	 * Returns the Intent required to launch an Activity for the Terms of
	 * Service. You must launch this Activity in the Activity(or context) that
	 * is launching the Intent via: {@link Activity}
	 * .startActivity(Terms.intentForTermsOfService());
	 */
	public Intent intentForTermsOfService();

	/**
	 * Gets an Intent for the Terms Dialog Activity, which will launch the
	 * AlertDialogs required for gathering consent from the user. You can pick
	 * your own style of Activity to launch it in
	 */
	public Intent intentForTermsDialogActivity();

	/**
	 * Enum for Terms Compliance level, passed in initialisation.
	 */
	public enum TermsComplianceLevel {

		/**
		 * Default to full compliance - user is prompted for age gate (pre-COPPA
		 * or not) if required by jurisdiction.
		 */
		TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT,

		/**
		 * Age Sensitive - there will be no explicit age gate, and the age check
		 * performed at maximum pre-COPPA.
		 */
		TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE,

		/**
		 * Age Gated - there will be an explicit age gate. Minimal specification
		 * requires that this is not pre-COPPA.
		 */
		TERMS_COMPLIANCE_LEVEL_AGE_GATED
	};
}
