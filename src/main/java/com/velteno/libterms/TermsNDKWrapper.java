package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velteno.libterms.ui.TermsActivityObservable;

/**
 * Terms JNI wrapper.
 */
public class TermsNDKWrapper implements TermsListener
{
	/**
	 * These fields are static, so one Java-side setup is shared by every wrapper instance.
	 * initTerms fails until initTermsNDKWrapperFromJava has set the activity.
	 */
	private static Activity ndkActivity = null;

	private static TermsUIConfig ndkUiConfig;
	private static Terms.TermsComplianceLevel ndkComplianceLevel;
	private static String ndkResourcePackageName;
	
	private Terms terms;
	private boolean pendingDialogCalled;
	private boolean criteriaMetCalled;
	private boolean criteriaNotMetCalled;
	

	
	/**
	 * Initializes the bridge which associates a Java side library to an NDK side context.
	 * @param uiConfig Provide a UI configuration for the Terms SDK or pass "null" to use all default settings. 
	 * @param termsComplianceLevel Set the compliance level for this build.
	 */
	public static void initTermsNDKWrapperFromJava ( Activity activity, TermsUIConfig uiConfig, Terms.TermsComplianceLevel termsComplianceLevel )
	{	
		Log.d ("TermsNDKWrapper", "initTermsNDKWrapperFromJava [activity " + activity + "][uiConfig " + uiConfig + "][compliance " + termsComplianceLevel + "]");

		initTermsNDKWrapperFromJava ( activity, uiConfig, termsComplianceLevel, null );		
	}

	/**
	 * Initializes the bridge which associates a Java side library to an NDK side context.
	 * @param uiConfig Provide a UI configuration for the Terms SDK or pass "null" to use all default settings. 
	 * @param termsComplianceLevel Set the compliance level for this build.
	 * @param resourcePackageName Package to use as source of resources (strings)
	 */
	 public static void initTermsNDKWrapperFromJava ( Activity activity, TermsUIConfig uiConfig,
	 		Terms.TermsComplianceLevel termsComplianceLevel, String resourcePackageName )
	 {	
	 	Log.d ("TermsNDKWrapper", "initTermsNDKWrapperFromJava [activity " + activity + "][uiConfig " + uiConfig + "][compliance " + termsComplianceLevel + "][pkg " + resourcePackageName + "]");
		// Only a null activity is rejected here. The other settings may be null, and a null
		// uiConfig means default settings.
		if ( activity == null )
		{
			Log.e ( "TermsNDKWrapper", "initTermsNDKWrapperFromJava - no context set!" );
			throw new IllegalArgumentException ( "activity must be set" );
		}
	
		ndkActivity = activity;
		ndkUiConfig = uiConfig;
		ndkComplianceLevel = termsComplianceLevel;
		ndkResourcePackageName = resourcePackageName;
	}
	

	/**
	 * Tests to see if the library has been correctly initialized. The bridge will not work until this is true.
	 * @return The current state of the wrapper
	 */
	public boolean isInitialized ( )
	{
		// Only the static activity is checked; the compliance level and the other settings may
		// still be null.
		boolean ret = false;
		if ( ndkActivity != null )
		{
			Log.d ("TermsNDKWrapper", "isInitialized - true" );
			ret = true;
		}
		else
			Log.d ("TermsNDKWrapper", "isInitialized - false" );

		return ret;
	}
	
	
	/**
	 * Creates the Terms instance for the bridge.
	 * Requires isInitialized == true in order to pass
	 * @param preCoppa Set true if the content is child directed
	 * @return Initialization state
	 */
	public boolean initTerms ( boolean preCoppa )
	{
		boolean ret = false;
		Log.d ("TermsNDKWrapper", "initTerms [preCoppa " + preCoppa + "]");
		
		// Reset before the new instance is built, because the TermsImpl constructor can already
		// fire listener callbacks into this wrapper.
		resetCallbackBooleans ( );
		
		// check for activity
		if ( ndkActivity == null )
		{
			Log.e ( "TermsNDKWrapper", "isInitialized - no activity" );
			return ret;
		}

		// the replaced instance must stop observing the dialog
		if ( this.terms != null )
			TermsActivityObservable.getInstance().deleteObserver( (TermsImpl) this.terms );
		// Nulled before the try, so if the factory throws, terms stays null and initTerms returns
		// false.
		this.terms = null;

		// catch any exceptions - we don't want them coming back into the NDK
		try
		{
			if (ndkResourcePackageName != null)
				terms = TermsFactory.getInstance( ndkActivity, this, preCoppa, ndkComplianceLevel, ndkUiConfig, ndkResourcePackageName );
			else
				terms = TermsFactory.getInstance( ndkActivity, this, preCoppa, ndkComplianceLevel, ndkUiConfig );
		}
		catch (Throwable t)
		{
			Log.e("TermsNDKWrapper", "isInitialized - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
		}
		
		Log.d ("TermsNDKWrapper", "isInitialized [terms " + this.terms + "]");		
		ret = this.terms != null;
		
		return ret;
	}

	
	/**
	 * Displays the dialog.
	 * Requires an initialization state
	 */
	public void displayDialog ( )
	{
    	Log.d ("TermsNDKWrapper", "displayDialog");

    	// catch any exceptions - we don't want them coming back into the NDK
    	try
    	{
			if (ndkActivity == null)
				throw new IllegalStateException ("No root context set before displaying the dialog");
			if (this.terms == null)
				throw new IllegalStateException( "Terms not initialized" );
	
			// Cleared so that isDialogStillDisplayed reflects only callbacks from this display.
			resetCallbackBooleans( );

	    	Intent dialog = this.terms.intentForTermsDialogActivity();
	    	dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ndkActivity.startActivity( dialog );
    	}
    	catch (Throwable t)
    	{
    		Log.e("TermsNDKWrapper", "displayDialog - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
    	}
	}
	
	/**
	 * Tests to see if the Dialog state is currently active
	 * @return true while neither the pending nor the criteria met callback has been called
	 */
	public boolean isDialogStillDisplayed ( )
	{
		// Only the pending and met callbacks end the displayed state. A criteria-not-met result on
		// its own leaves this true until the next reset.
		boolean displayed = !(this.pendingDialogCalled || this.criteriaMetCalled);

		Log.d ("TermsNDKWrapper", "isDialogStillDisplayed [" + displayed + "]");
		
		return displayed;
	}

	
	/**
	 * Displays the terms of service screen.
	 * Requires an initialization state
	 */
	public void displayTermsOfService ( )
	{
		Log.d ("TermsNDKWrapper", "displayTermsOfService");
		
    	// catch any exceptions - we don't want them coming back into the NDK
    	try
    	{
			if (ndkActivity == null)
				throw new IllegalStateException( "No root context set before displaying the dialog" );
			if (this.terms == null)
				throw new IllegalStateException( "Terms not initialized" );
	    	
	    	Intent dialog = this.terms.intentForTermsOfService();
	    	dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ndkActivity.startActivity( dialog );
    	}
    	catch (Throwable t)
    	{
    		Log.e("TermsNDKWrapper", "displayTermsOfService - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
    	}
	}

	/**
	 * Displays the privacy policy screen.
	 * Requires an initialization state
	 */
	public void displayPrivacyPolicy ( )
	{
		Log.d ("TermsNDKWrapper", "displayPrivacyPolicy");
		
    	// catch any exceptions - we don't want them coming back into the NDK
    	try
    	{
			if (ndkActivity == null)
				throw new IllegalStateException( "No root context set before displaying the dialog" );
			if (this.terms == null)
				throw new IllegalStateException( "Terms not initialized" );
	
	    	Intent dialog = this.terms.intentForPrivacyPolicy();
	    	dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ndkActivity.startActivity( dialog );
    	}
    	catch (Throwable t)
    	{
    		Log.e("TermsNDKWrapper", "displayPrivacyPolicy - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
    	}
	}


	/**
	 * Displays the eula screen.
	 * Requires an initialization state
	 */
	public void displayEndUserLicenseAgreement ( )
	{
		Log.d ("TermsNDKWrapper", "displayEndUserLicenseAgreement");

    	// catch any exceptions - we don't want them coming back into the NDK
    	try
    	{
			if (ndkActivity == null)
				throw new IllegalStateException( "No root context set before displaying the dialog" );
			if (this.terms == null)
				throw new IllegalStateException( "Terms not initialized" );
	
	    	Intent dialog = this.terms.intentForEndUserLicenseAgreement();
	    	dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ndkActivity.startActivity( dialog );
    	}
    	catch (Throwable t)
    	{
    		Log.e("TermsNDKWrapper", "displayPrivacyPolicy - EXCEPTION! [" + t.getLocalizedMessage() + "]", t);
    	}
	}

	/**
	 * Clears the record of which listener callbacks have been called
	 */
	public void resetCallbackBooleans ( )
	{
		this.criteriaMetCalled = false;
		this.criteriaNotMetCalled = false;
		this.pendingDialogCalled = false;
	}
	
	// From interface TermsListener
	// ---------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void ageVerificationCriteriaMet ( )
	{
		this.criteriaMetCalled = true;
	}
	
	@Override
	public void ageVerificationCriteriaNotMet ( )
	{
		this.criteriaNotMetCalled = true;
	}
	
	@Override
	public void ageVerificationPendingDialogDisplay ( )
	{
		this.pendingDialogCalled = true;
	}
	
	/**
	 * The callbacks only set flags. These getters expose them, and each flag stays set until
	 * resetCallbackBooleans runs.
	 */
	public boolean ageVerificationCriteriaMetCallbackCalled ( ) { return this.criteriaMetCalled; }
	public boolean ageVerificationCriteriaNotMetCallbackCalled ( ) { return this.criteriaNotMetCalled; }
	public boolean ageVerificationPendingDialogDisplayCallbackCalled ( ) { return this.pendingDialogCalled; }
}
