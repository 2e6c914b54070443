/*
 * Bridges native game code and the Terms library. Native code calls the s3eTerms methods to open a
 * session, show the consent dialog and read policy URLs, and Terms results come back through the
 * TermsListener methods, which forward them to native callbacks. One Terms instance is held at a
 * time: opening a session unregisters any previous instance from TermsActivityObservable, and
 * closing unregisters and clears it.
 */
import android.content.Intent;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsImpl;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.ideaworks3d.marmalade.LoaderActivity;

class s3eOffers implements TermsListener {
	private Terms.TermsComplianceLevel complianceLevel;
	private boolean mIsTermsSessionOpen = false;
	private Terms terms;
	private boolean preCOPPA = false;
	private boolean useCustomSkin = false;
	private TermsUIConfig termsConfig;

	public s3eOffers() {
		Log.i("s3eOffers", "Constructor called");
	}
	
	/**
	 * Implemented in native code; each listener method below calls one of these to hand the result
	 * back.
	 */
	public native void ageVerificationCriteriaMetCallback(); 
	public native void ageVerificationCriteriaNotMetCallback();
	public native void ageVerificationPendingDialogDisplaygCallback();

	public void s3eOffersInitSession(String appSecret)
	{
	}
	
	public void s3eOffersCloseSession()
	{
	}
	
	public boolean s3eOffersIsSessionActive()
	{
		return false;
	}
	
	public void s3eOffersRegisterForVersionDiffersCallback()
	{
	}
	
	public void s3eOffersRegisterForDelegateOffersReleasedCallback()
	{
	}
	
	public void s3eOffersRegisterForDelegateOffersClosedCallback()
	{
	}
	
	public void s3eOffersActivateUIInView()
	{
	}
		
	public void s3eOffersActivateUIInViewFromCorner()
	{
	}
	
	public void s3eOffersDeactivateUI()
	{
	}

	public boolean s3eOffersIsUIActive()
	{
		return false;
	}
	
	public void s3eOffersSetFrameInterval()
	{
	}

	public void s3eOffersSetUpdateMethod()
	{
	}

	public boolean s3eOffersIsRunningOnPreIOS5()
	{
		return false;
	}
	
	public void s3eOffersTestInstalledVersionDiffersCallback()
	{
	}

	public void s3eTermsInitSession(boolean in_preCOPPA, boolean in_useCustomSkin, int complianceLevel) 
	{
		Log.d("s3eOffers", "s3eTermsInitSession");
		preCOPPA = in_preCOPPA;
		useCustomSkin = in_useCustomSkin;
		// The int is an ordinal of TermsComplianceLevel: 0 is FULLY_COMPLIANT, 1 AGE_SENSITIVE, 2
		// AGE_GATED; any other value throws here, outside the try, leaving the previous instance
		// registered.
		this.complianceLevel = Terms.TermsComplianceLevel.values()[complianceLevel];
		
		if (terms != null)
			TermsActivityObservable.getInstance().deleteObserver((TermsImpl) terms);
		// Set before creating the instance so the check below can tell whether
		// s3eTermsCloseSession ran meanwhile; if it did, the new instance is unregistered and
		// dropped instead of stored.
		mIsTermsSessionOpen = true;
		try {
			final Terms tempTerms = TermsFactory.getInstance(LoaderActivity.m_Activity, this, preCOPPA, this.complianceLevel,
					termsConfig);
			if (mIsTermsSessionOpen) {
				terms = tempTerms;
			} else {
				Log.d("s3eTerms", "session closed in init");
				TermsActivityObservable.getInstance()
						.deleteObserver((TermsImpl) tempTerms);
			}
		} catch (Throwable t) { 
			Log.e("TermsMarmalade", "Failed to initialise terms session");
			t.printStackTrace();
		}
	}
	
	public void s3eTermsCloseSession() 
	{
		Log.d("s3eOffers", "s3eTermsCloseTermsSession");	
		try {
			mIsTermsSessionOpen = false;
			TermsActivityObservable.getInstance().deleteObserver((TermsImpl) terms);
			termsConfig = null;
			terms = null;
		} catch (Throwable t) {
			Log.e("s3eTerms", "Failed to close terms session");
			t.printStackTrace();
		}		
	}
	
	public void s3eTermsShowUI() 
	{
		Log.d("s3eOffers", "s3eTermsShowUI");
		// The dialog is started on the UI thread by posting m_TermsUI rather than from the calling
		// thread.
		LoaderActivity.m_Activity.runOnUiThread(m_TermsUI);
	}

	private final Runnable m_TermsUI = new Runnable()
	{
		@Override
		public void run()
		{
			showTermsUIOnUIThread();
		}
	};

	private void showTermsUIOnUIThread() 
	{
		Log.d("s3eOffers", "showTermsUIOnUIThread");
		try {
			// With no open session terms is null, and the resulting exception is caught and logged
			// below like a missing manifest entry.
			Intent intent = terms.intentForTermsDialogActivity();
			if (intent != null) {
				Log.d("s3eTerms", "Starting Terms activity intent");
				LoaderActivity.m_Activity.startActivity(intent);
			}
		} catch (Throwable t) {
			Log.e( "s3eTerms", "Failed to get intent for terms Activity - is this set in the manifest?");
			t.printStackTrace();
		}
	}
	
	public String s3eTermsUrlForTOS() 
	{
		Log.d("s3eTerms", "s3eTermsUrlForTOS");
		// The URL is the data string of the library's intent; null is returned when no session is
		// open.
		return terms != null ? terms.intentForTermsOfService().getDataString() : null;
	}
	
	public String s3eTermsUrlForPrivacyPolicy() 
	{
		Log.d("s3eOffers", "s3eTermsUrlForPrivacyPolicy");
		return terms != null ? terms.intentForPrivacyPolicy().getDataString() : null;
	}
	
	public String s3eTermsUrlForEULA() 
	{
		Log.d("s3eOffers", "s3eTermsUrlForEULA");
		return terms != null ? terms.intentForEndUserLicenseAgreement().getDataString() : null;
	}

	@Override
	public void ageVerificationCriteriaMet() 
	{
		Log.i("s3eOffers", "ageVerificationCriteriaMet");
		ageVerificationCriteriaMetCallback();
		// A final result ends the session after native code is told, so URL calls return null
		// until the next init.
		s3eTermsCloseSession();
	}

	@Override
	public void ageVerificationCriteriaNotMet() 
	{
		Log.i("s3eOffers", "ageVerificationCriteriaNotMet");
		ageVerificationCriteriaNotMetCallback();
		s3eTermsCloseSession();
	}

	@Override
	public void ageVerificationPendingDialogDisplay() 
	{
		Log.i("s3eOffers", "ageVerificationPendingDialogDisplay");
		// Unlike the two results above, this event leaves the session open.
		ageVerificationPendingDialogDisplaygCallback();
	}
}
