package com.velteno.libterms;

/**
 * Interface for the listener system
 */
public interface TermsListener 
{
	/**
	 * Called when age verification (gating, sensitivity test) has been performed but the returned value is not satisfied
	 */
	void ageVerificationCriteriaNotMet();
	
	/**
	 * Called when the user has passed the criteria required for age verification, whether that is accepting terms or inputting their age
	 */
	void ageVerificationCriteriaMet();
	
	/**
	 * Called when age verification is pending - a dialog is about to be displayed
	 */
	void ageVerificationPendingDialogDisplay();
}
