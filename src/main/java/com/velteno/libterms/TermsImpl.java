package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.TermsConfigController;
import com.velteno.libterms.http.TermsConfigControllerAsyncImpl;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.libterms.ui.TermsTextIntentProvider;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the Terms interface. Provides easy access to the lib by
 * implementing all of the different interface methods of the interface.
 */
public class TermsImpl implements Terms, TermsConfigController.TermsConfigControllerListener, Observer
{
	// Members
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private final String logTag = "Terms";
	private final int schemaVersion = 1;
	private final long configMaxAgeMillis = 1209600000; // 2 weeks
	private int downloadRetryCount = 0;
	
	private boolean ageVerificationPending = false;
	private boolean listenerNotified = false;
	private boolean preCoppa = false;
	
	TermsListener listener;
	Activity activity;
	TermsConfigController configController;
	private TermsComplianceLevel complianceLevel;
	
	SharedData sharedData;
	TermsUIConfig uiConfig;

	// Methods
	// ---------------------------------------------------------------------------------------------------------------------------------------	
	/**
	 * Primary constructor. Requires most arguments to be non-null.
	 * Allows the config controller and shared data to be injected.
	 * Performs all of the logic to decide what action (if any) to take upon run.
	 * @param activity														Requires a non-null activity to operate
	 * @param _terms_listener 			Requires a non-null listener to receive callbacks
	 * @param pre_COPPA 						Set true if the app is classified as child-directed
	 * @param compliance_level_enum 	Defines the level of compliance
	 */
	TermsImpl ( 
			Activity activity,
			TermsListener _terms_listener,
			TermsConfigController config_controller,
			SharedData _shared_data,
			boolean pre_COPPA,
			TermsComplianceLevel compliance_level_enum,
			TermsUIConfig ui_config,
			String resource_package_name
			)
	{
		Log.d (this.logTag, "Terms constructing [listener " + _terms_listener + "][configController " + config_controller + "][preCoppa " + pre_COPPA + "][resPkg " + resource_package_name + "][cmpLvl " + compliance_level_enum.name() + "]");
		
		// A null compliance level has already thrown NullPointerException in the log call above,
		// before these checks run.
		if (_terms_listener == null)
			throw new IllegalArgumentException("TermsListener must be set on construction of Terms");
		if (activity == null)
			throw new IllegalArgumentException("No activity");

		// grab ui configuration
		this.uiConfig = ui_config;
		
		// we have to observe the terms activity
		TermsActivityObservable.getInstance().addObserver(this);
		
		// setting our listener, activity and config controller
		this.listener = _terms_listener;
		this.activity = activity;
		this.configController = config_controller;
		
		// track if coppa & current compliance level
		this.preCoppa = pre_COPPA;
		this.complianceLevel = compliance_level_enum;
		
		// grab an instance of shared data
		if (_shared_data == null)
			_shared_data = new SharedData(this.activity);
		this.sharedData = _shared_data;
		
		// load the previously stored config, set the package name, test for compliance change and then store the config
		this.sharedData.loadStoredConfig();
		this.sharedData.setResourcePackageName(resource_package_name);
		this.sharedData.saveStoredConfig();
		// This must run after loadStoredConfig, because it compares against the stored previous
		// level. It must also run before downloadConfigIfStale and populateDialogLogic, because a
		// level change nulls the last-checked date and last config those steps read.
		this.handleComplianceLevelChange(this.sharedData, compliance_level_enum);
		
		// download the config if it is stale
		this.downloadConfigIfStale(this.sharedData);
		
		// populate the dialog logic and inform the listener
		this.populateDialogLogic(this.sharedData);
		this.informListenerIfDialogRequired();
		
		Log.i (this.logTag, "*** [TermsSDK] v" + ServerConfig.SDK_VERSION + " build " + ServerConfig.SDK_BUILD_NUMBER + " (release) ***");
	}
	
	/**
	 * Secondary convenience constructor which sets defaults for the ConfigController and for SharedData.
	 * @param activity
	 * @param _terms_listener
	 * @param pre_COPPA
	 * @param compliance_level_enum
	 */
	public TermsImpl (
			Activity activity,
			final TermsListener _terms_listener,
			boolean pre_COPPA,
			TermsComplianceLevel compliance_level_enum,
			TermsUIConfig ui_config,
			String resource_package_name
		)
		{
			this (activity, _terms_listener, null, null, pre_COPPA, compliance_level_enum, ui_config, resource_package_name);
		}
	
	@Override
	public void finalize ( ) throws Throwable
	{
		TermsActivityObservable.getInstance().deleteObserver( this );
		
		super.finalize();
	}

	/**
	 * Get an intent that can be used to launch the dialog
	 * The dialog has the NEW_TASK and REORDER_TO_FRONT flags set
	 */
	@Override
	public Intent intentForTermsDialogActivity ( )
	{
		Intent dialog = new Intent( this.activity, TermsActivity.class );
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		dialog.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// add in the ui config
		if (uiConfig != null)
			dialog.putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList());
	        
		return dialog;
	}

	/**
	 * Return an intent for the Terms of Service screen
	 */
	@Override
	public Intent intentForTermsOfService ( )
	{
		return ( new TermsTextIntentProvider( sharedData.getLastTermsConfig(), this.activity, this.sharedData.getResourcePackageNameOrDefault() ) ).intentForTermsOfService();
	}


	/**
	 * Return an intent for the Privacy Policy screen
	 */
	@Override
	public Intent intentForPrivacyPolicy ( )
	{
		return( new TermsTextIntentProvider( sharedData.getLastTermsConfig(), this.activity, this.sharedData.getResourcePackageNameOrDefault() ) ).intentForPrivacyPolicy();
	}


	/**
	 * Return an intent for the End User License Agreement screen
	 */
	@Override
	public Intent intentForEndUserLicenseAgreement ( )
	{
		return( new TermsTextIntentProvider( sharedData.getLastTermsConfig(), this.activity, this.sharedData.getResourcePackageNameOrDefault() ) ).intentForEndUserLicenseAgreement();
	}
	


	// Private Methods
	// ---------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Reports based on current state whether or not we should perform age verification
	 */
	private void informListenerIfDialogRequired ( )
	{
		// A child-directed app at the age gated or age sensitive level with no config yet gets no
		// callback here. termsDownloaded calls this method again once a config arrives.
		if ( this.preCoppa
				&& ( this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED
				|| this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE )
				&& sharedData.getLastTermsConfig() == null
		)
			Log.d( this.logTag, "informListenerIfDialogRequired - preCOPPA age gated game without download - not doing anything yet" );
		else
		{
			if (isDialogRequired())
				informPendingDialog();
			else
				informCriteriaResult();
		}
	}

	/**
	 * Tells the listener once that the dialog is about to be displayed
	 */
	private void informPendingDialog ( )
	{
		// ageVerificationPending is never cleared in this class. So the pending callback fires at
		// most once per instance, and never after a criteria result has been reported.
		if (!this.ageVerificationPending && !this.listenerNotified)
		{
			this.ageVerificationPending = true;
			this.listener.ageVerificationPendingDialogDisplay();
		}
	}
	
	/**
	 * Reports whether or not the criteria have been met
	 */
	private void informCriteriaResult ( )
	{
		 // A criteria result is reported at most once per instance; later calls, including the one
		 // from update, do nothing.
		 if ( !this.listenerNotified )
		 {
			 this.listenerNotified = true;
			 
			 switch (this.complianceLevel)
			 {
			 	case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
			 	case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
			 	{
			 		this.listener.ageVerificationCriteriaMet();
			 		break;
			 	}
			 	
			 	case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
			 	{
			 		// A missing accepted age always fails. Example: with a config requiring 13, an
			 		// accepted age of 13 passes and 12 fails.
			 		if ( this.sharedData.getAgeOfUserOnAccept() != null && this.sharedData.getAgeOfUserOnAccept() >= getRequiredAge() )
			 		 	this.listener.ageVerificationCriteriaMet();
			 		else
			 			this.listener.ageVerificationCriteriaNotMet();		 		
			 		break;
			 	}
			 	
			 	default:
			 		throw new IllegalStateException("Unsupported compliance level");
			 }
		 }
	}


	/**
	 * @return  age required by the last config, or the global minimum age if it doesn't give one
	 */
	private int getRequiredAge()
	{
		return this.sharedData.getLastTermsConfig() != null && this.sharedData.getLastTermsConfig().getAgeRequired() != null
				? this.sharedData.getLastTermsConfig().getAgeRequired()
				: ServerConfig.GLOBAL_MINIMUM_AGE;
	}

	
	/**
	 * Part of the success path - downloads the most recent config if it was never checked or is out of date
	 * @param shared_data
	 */
	private void downloadConfigIfStale ( SharedData shared_data )
	{
		long ms_since_config_last_checked = shared_data.getMillisSinceLastCheckedDate();
		
		// download the most recent config (-1 means never checked)
		if (ms_since_config_last_checked == -1L || ms_since_config_last_checked > this.configMaxAgeMillis)
		{
			Log.d (this.logTag, "Starting TermsConfigController..." );
			
		    String apiURL = null;
			try 
			{
				apiURL = java.net.URLDecoder.decode ( "https%3A%2F%2Fconfig-host.example", "UTF-8" );
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Falls back to the same host when decoding throws or returns an empty string.
			if ( apiURL == null || apiURL.length() == 0 )
				apiURL = "https://config-host.example";
			
			// Client identifier is lib and api details
			String clientId = "terms" + "-" + ServerConfig.SDK_VERSION + "-" + ServerConfig.SDK_BUILD_NUMBER;
			// Example result: "terms-<version>-<build>,<api name>-<api version>", with both halves
			// lower-cased.
			clientId = clientId.toLowerCase() + "," + (ServerConfig.TERMS_API_NAME + "-" + ServerConfig.TERMS_API_VERSION).toLowerCase();

			// Lazy instantiation
			if ( this.configController == null )
			{
				this.configController = new TermsConfigControllerAsyncImpl ( );
				this.configController.initWithConfig ( 
					apiURL,
					clientId,
					lookupPackageName(),
					this.sharedData,
					this.preCoppa,
					this.sharedData.getAgeOfUserOnAccept(),
					this.complianceLevel,
					this.activity,
					this.loadLanguage( this.sharedData.getResourcePackageNameOrDefault() ) );
			}
			
			this.configController.startDownloadTermsConfig( this );
		}
		else
		{
			Log.d (this.logTag, "TermsConfig is up-to-date");
		}
	}
	
	private String lookupPackageName ( )
	{
		String pkg_name = null;
		
		PackageManager pm = this.activity.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(this.activity.getPackageName(), 0);
			pkg_name = info.packageName;
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e ( this.logTag, "Couldn't get package name [pkgName " + this.activity.getPackageName() + "]", e );
			// non-fatal
		}
		
		// Null when the lookup fails; initWithConfig then receives a null package name.
		return pkg_name;
	}
	
	/**
	 * Load the static string that contains the language code (e.g. en, es, fr, de, ja)
	 * @return The language code
	 */
	String loadLanguage ( final String resourcePackageName )
	{
		if ( resourcePackageName == null )
			throw new IllegalArgumentException ( "Should specify packageName" );
			
		int language_id = activity.getApplicationContext().getResources().getIdentifier ( "velteno_language", "string", resourcePackageName );
		String language = "en";
	
		// getIdentifier returns 0 when the package has no "velteno_language" string, which leaves
		// the "en" default.
		if ( language_id != 0 )
			language =  activity.getApplicationContext().getString ( language_id );
	
		return language;
	}
	
	/**
	 * Part of our main decision: do we display UI?
	 */
	void populateDialogLogic ( SharedData shared_data )
	{
		boolean ageGateRequired = false;
		boolean termsAcceptRequired = false;
		boolean canPassUnderAge = false;

		// The tags name the three flags each branch sets. T is terms acceptance, A is the age gate
		// and U is passing under age; upper case means true and lower case means false. For
		// example, TaU requires terms, has no age gate and lets under-age users pass. A null
		// compliance level matches no branch, so all three flags stay false.
		if ( this.preCoppa
				&& this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ) // tau
		{
			Log.d (this.logTag, "Dialog logic: pre-coppa & fully compliant - tau");
			
			ageGateRequired = false;
			termsAcceptRequired = false;
			canPassUnderAge = false;
		}
		else if ( this.preCoppa
				&& this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE ) // taU
		{
			Log.d (this.logTag, "Dialog logic: pre-coppa & age sensitive - taU");
			
			ageGateRequired = false;
			termsAcceptRequired = false;
			canPassUnderAge = true;
		}
		else if ( this.preCoppa
				&& this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED ) // tau
		{
			Log.d (this.logTag, "Dialog logic: pre-coppa & age gated - tau");
			
			ageGateRequired = false;
			termsAcceptRequired = false;
			canPassUnderAge = false;
		}
		else if ( !this.preCoppa
				&& this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ) // TaU
		{
			Log.d (this.logTag, "Dialog logic: post-coppa & fully compliant - TaU");
			
			ageGateRequired = false;
			termsAcceptRequired = true;
			canPassUnderAge = true;
		}
		else if ( !this.preCoppa
				&& this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE ) // TAU
		{
			Log.d (this.logTag, "Dialog logic: post-coppa & age sensitive - TAU");
			
			ageGateRequired = true;
			termsAcceptRequired = true;
			canPassUnderAge = true;
		}
		else if ( !this.preCoppa
				&& this.complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED ) // TAu
		{
			Log.d (this.logTag, "Dialog logic: post-coppa & age gated - TAu");
			
			ageGateRequired = true;
			termsAcceptRequired = true;
			canPassUnderAge = false;
		}
	
		// The downloaded config can override the dialog logic
		TermsConfig config = this.sharedData.getLastTermsConfig();
		if ( config != null )
		{
			if ( config.getAgeRequired() != null && config.getAgeRequired() == 0 && ageGateRequired )
			{
				Log.w (this.logTag, "Dialog logic: Server override - disabled age gate");
				ageGateRequired = false;
			}
	
			if ( config.getRequiresTermsAccept() != null && !config.getRequiresTermsAccept() && termsAcceptRequired )
			{
				Log.w (this.logTag, "Dialog logic: Server override - disabled terms acceptance");
				termsAcceptRequired = false;
			}
				
			if ( config.getAgeRequired() != null && config.getAgeRequired() > 0 && !ageGateRequired )
			{
				Log.w (this.logTag, "Dialog logic: Server override - enabled age gate");
				ageGateRequired = true;
			}
		
			if ( config.getRequiresTermsAccept() != null && config.getRequiresTermsAccept() && !termsAcceptRequired )
			{
				Log.w (this.logTag, "Dialog logic: Server override - enabled terms acceptance");
				termsAcceptRequired = true;
			}
		}
		
		shared_data.setTermAcceptanceRequired(termsAcceptRequired);
		shared_data.setAgeGateRequired(ageGateRequired);
		shared_data.setCanPassUnderAge(canPassUnderAge);
		shared_data.saveStoredConfig();
	}

	/**
	 * Test to see if the compliance level has been changed at any point, if this is the first install (SharedData is defaulted with null), set it
	 * and test for changes. Resets dates, puts a flag on shared data to re-accept and manages a flag that reports changes to the compliance
	 * level configured
	 * @param shared_data
	 * @param current_compliance_level_enum
	 */
	private void handleComplianceLevelChange ( SharedData shared_data, TermsComplianceLevel current_compliance_level_enum )
	{
		TermsComplianceLevel previous_compliance_level_enum = shared_data.getPreviousTermsComplianceLevel();
		
		if (previous_compliance_level_enum == null)
		{
			shared_data.setPreviousTermsComplianceLevel(current_compliance_level_enum);
			shared_data.saveStoredConfig();
		}
		else if (previous_compliance_level_enum != current_compliance_level_enum)
		{
			Log.w (this.logTag, "Compliance level change detected!");

			// determine whether of not they're still valid
			int age_required = getRequiredAge();
			
			Integer age_user_had_on_accept = this.sharedData.getAgeOfUserOnAccept();
			
			// actually do re-accept validation
			final boolean still_valid = age_user_had_on_accept != null && !(age_required > age_user_had_on_accept);
			
			shared_data.setDateLastCheckedDate(null);
			shared_data.setLastTermsConfig (null);
			shared_data.setReacceptIsPending(false); // assume false and set to true if required by the following if/else

			// Leaving fully compliant always forces a re-accept and resets the stored age to 0.
			// Moving to fully compliant, or any transition not listed here, leaves reaccept false.
			if (previous_compliance_level_enum == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT) 
			{
				// Moving away from fully compliant
				shared_data.setReacceptIsPending(true);
				shared_data.setAgeOfUserOnAccept(0);
			}
			else if ( previous_compliance_level_enum == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
					&& current_compliance_level_enum == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED )
			{
				// Moving to age gated
				if ( !still_valid )
					shared_data.setReacceptIsPending(true);
			}
			else if ( previous_compliance_level_enum == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED
					&& current_compliance_level_enum == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE )
			{
				// Moving to age sensitive
				if ( !still_valid )
					shared_data.setReacceptIsPending(true);
			}
			
			if ( shared_data.getReacceptIsPending() )
			{
				Log.w (this.logTag, "Compliance level change necessitates a re-display of the dialog");
			}

			// finally store the new change
			shared_data.setPreviousTermsComplianceLevel(current_compliance_level_enum);
			shared_data.saveStoredConfig();
		}
	}
	
	
	/**
	 * Part of our main decision - do we display the dialog?
	 */
	private boolean isDialogRequired ( )
	{
		boolean isDialogRequiredToBeDisplayed = false;
	
		// If no acceptance or age gate required then we're definitely not showing the dialog
		if ( this.sharedData.getTermAcceptanceRequired() != null
				&& !this.sharedData.getTermAcceptanceRequired()
				&& this.sharedData.getAgeGateRequired() != null
				&& !this.sharedData.getAgeGateRequired() )
		{
			Log.d (this.logTag, "isDialogRequiredToBeDisplayed - populateSharedDataWithDialogLogic determined that it's not required");
			isDialogRequiredToBeDisplayed = false;
		}
		// We have not yet accepted - show the dialog
		else if ( this.sharedData.getHasAcceptedOnFirstRun() == null || this.sharedData.getHasAcceptedOnFirstRun() == false )
		{
			Log.d (this.logTag, "isDialogRequiredToBeDisplayed - still not accepted on first run");
			isDialogRequiredToBeDisplayed = true;
		}
		// A re-accept is pending - show the dialog
		else if ( this.sharedData.getReacceptIsPending() != null && this.sharedData.getReacceptIsPending() == true )
		{
			Log.d (this.logTag, "isDialogRequiredToBeDisplayed - pending reaccept");
			isDialogRequiredToBeDisplayed = true;
		}		
		// Outside age sensitive mode, a config requiring an older age than the user gave on accept forces a re-display
		else if ( this.complianceLevel != TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
				&& this.sharedData.getLastTermsConfig() != null && this.sharedData.getLastTermsConfig().getAgeRequired() != null && this.sharedData.getAgeOfUserOnAccept() != null
				&& this.sharedData.getLastTermsConfig().getAgeRequired() > this.sharedData.getAgeOfUserOnAccept() )
		{
			Log.d (this.logTag, "isDialogRequiredToBeDisplayed - new age is older than current accept");
			isDialogRequiredToBeDisplayed = true;
		}		
		else
			Log.d (this.logTag, "isDialogRequiredToBeDisplayed - not required - inform that we're all good");
			
		return isDialogRequiredToBeDisplayed;
	}

	// Listener Methods
	// ---------------------------------------------------------------------------------------------------------------------------------------	
	@Override
	public void termsDownloadFailed(String reason)
	{
		Log.d (this.logTag, "Terms config download failed [reason " + reason + "]" );
		
		TermsObservable obs = TermsObservable.getInstance();
		obs.setDownloadWasSuccessful( false );
		obs.notifyEvent( TermsObservable.Events.TERMS_DOWNLOAD_FINISHED );

		// Retry once
		if ( this.downloadRetryCount < 1 )
		{
			this.downloadRetryCount++;

			// Retry
			Log.d (this.logTag, "Retrying the download...");

			if ( this.configController == null )
				throw new IllegalStateException ("No termsConfigController on retry");

			this.configController.startDownloadTermsConfig ( this );
		}
		else
			Log.d ( this.logTag, "Failed to download despite retries" );
	}

	
	@Override
	public void termsDownloaded(TermsConfig termsConfig)
	{
		Log.d (this.logTag, "Terms config downloaded [termsConfig " + termsConfig + "]" );

		// ensure that we have the most recent stored config and set the last checked date
		this.sharedData.loadStoredConfig();

		if ( termsConfig.getRequiresReaccept() != null )
			// Save reaccept flag where config explicitly states, otherwise skip to preserve an internally set flag 
			this.sharedData.setReacceptIsPending( termsConfig.getRequiresReaccept() );
		
		// Set country code
		if (termsConfig.getCountryCode() != null)
			this.sharedData.setCountryCode(termsConfig.getCountryCode());
		
		// Save config and updated re-accept flag
		this.sharedData.setDateLastCheckedDate (new Date());
		// This must be set before populateDialogLogic, which reads the last config from sharedData
		// to apply the server overrides.
		this.sharedData.setLastTermsConfig (termsConfig);
		this.populateDialogLogic ( this.sharedData );
		this.sharedData.saveStoredConfig();

		TermsObservable obs = TermsObservable.getInstance();
		obs.setDownloadWasSuccessful( true );
		obs.notifyEvent( TermsObservable.Events.TERMS_DOWNLOAD_FINISHED );
		
		// This runs after the dialog flags are recomputed. It also releases a callback held back
		// earlier in the child-directed, no-config case.
		this.informListenerIfDialogRequired();
	}
	
	

	/**
	 * Terms activity is already on screen and we respond to its call backs
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		// Data that is not a TermsActivityObservable.Events throws ClassCastException. Any event
		// other than an accept throws IllegalStateException.
		TermsActivityObservable.Events event = (TermsActivityObservable.Events) data;
		switch (event)
		{
		case DIALOG_ACCEPT_WAS_PRESSED:
			// first grab our current data - just in case it has changed
			this.sharedData.loadStoredConfig();
			
			// grab age and version
			this.sharedData.setAgeOfUserOnAccept(TermsActivityObservable.getInstance().getAgeOnAcceptance());
			// Version 0 is recorded when acceptance happens before any config has been downloaded.
			if ( this.sharedData.getLastTermsConfig() != null )
				this.sharedData.setVersionUserAccepted(this.sharedData.getLastTermsConfig().getVersion());
			else
				this.sharedData.setVersionUserAccepted(0);
			
			this.sharedData.setHasAcceptedOnFirstRun(true);
			this.sharedData.setReacceptIsPending(false);
			
			// save all of the data
			this.sharedData.saveStoredConfig();
			
			// Reports directly, without going through isDialogRequired. It does nothing if a
			// result was already reported.
			this.informCriteriaResult();
			break;
		default:
			throw new IllegalStateException("Unknown event while observing TermsActivity");
		}
	}

	
	public void flushCache()
	{
		Log.i (this.logTag, "*** Clearing Cache ***");
		this.sharedData.loadStoredConfig();
		// Clears only the cached config and the last-checked date. Acceptance data and dialog
		// flags are kept, and neither the dialog logic nor the listener is rerun.
		this.sharedData.setLastTermsConfig( null );
		this.sharedData.setDateLastCheckedDate( null );
		this.sharedData.saveStoredConfig();
	}

}
