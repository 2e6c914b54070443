/*
 * Shows a terms-and-age gate screen. Its layout, views and strings are looked up by name in a
 * resource package supplied by SharedData, and it reports the outcome through the
 * TermsActivityObservable singleton. onCreate loads the stored config, inflates the layout and
 * wires the listeners. It styles the views from a TermsUIConfig taken from the intent or built by
 * TermsUIConfigProvider, then shows or hides the terms links and age field according to the two
 * SharedData flags. Accepting with a sufficient age, or when under-age passing is allowed,
 * publishes the age and DIALOG_ACCEPT_WAS_PRESSED and finishes. Otherwise a timed lockdown starts
 * behind a non-cancelable dialog that onResume dismisses once the expiry passes. A successful
 * TermsObservable download refreshes visibility, and the lockdown expiry, dialog flag and UI
 * config are saved across recreation.
 */
package com.velteno.libterms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public final class TermsActivity extends Activity implements Observer {

	private final String tag = "TermsActivity";
	private SharedData sharedData;
	
        /**
         * Wall-clock instant after which the under-age lockdown ends; null until startAgeLockdown
         * runs, and compared against the current time by isLockdownActive.
         */
        private Date lockdownExpiryTime;
        /**
         * Set when the criteria-not-met dialog is shown; onResume needs it to know there is a
         * dialog to dismiss once the lockdown has expired.
         */
        private boolean lockdownDialogShown = false;
	private TermsUIConfig uiConfig;

        // Dialog ids
        private final int criteriaNotMetDialogId = 1;
        /**
         * Like the id above, these are constant variables, which lets onCreateDialog use them as
         * switch case labels; each id maps to one managed dialog.
         */
        private final int declineDialogId = 2;
        private final int declineNoTermsDialogId = 3;
			
	public TermsActivity() {
		super();
	}

        /**
         * A null or zero expiry is not written, so restoreState only rebuilds the Date when a
         * lockdown was actually started. The UI config is stored in the Integer list form that
         * uiConfigFromList reads back.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            // Save lockdown time, so if the activity dies and restarts or the phone rotates, the lockdown time is maintained
            if (lockdownExpiryTime != null && lockdownExpiryTime.getTime() != 0) {
                outState.putLong("lockdownExpiryTime", lockdownExpiryTime.getTime());
            }

            outState.putBoolean("lockdownDialogWasDisplayed", lockdownDialogShown);

            if (uiConfig != null)
                outState.putIntegerArrayList("termsUIConfig", uiConfig.uiConfigAsArrayList());

            super.onSaveInstanceState(outState);
        }

        /**
         * Runs after onStart, and only when there is saved state; restoreState is also called at
         * the end of onCreate with the same bundle, so the fields are set twice to equal values.
         */
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);

            restoreState(savedInstanceState);
        }
        /**
         * Accepts null, which a fresh launch passes, and then keeps the field defaults. A missing
         * lockdown key leaves lockdownExpiryTime untouched, so a lockdown never started stays null
         * and isLockdownActive returns false.
         */
        private void restoreState(Bundle bundle) {
            if (bundle != null) {
                lockdownDialogShown = bundle.getBoolean("lockdownDialogWasDisplayed");

                if (bundle.containsKey("lockdownExpiryTime"))
                    lockdownExpiryTime = new Date(bundle.getLong("lockdownExpiryTime"));

                if (bundle.containsKey("termsUIConfig"))
                    uiConfig = TermsUIConfig.uiConfigFromList(bundle.getIntegerArrayList("termsUIConfig"));
            }
        }

	/**
	 * getPackageName is overridden to read sharedData, so sharedData has to exist before
	 * setContentView and before every findVeltenoView or string lookup; until then getPackageName
	 * throws IllegalStateException.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

                // Keep the soft keyboard hidden when the activity opens
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Create SharedData instance
        sharedData = new SharedData(getApplicationContext());
		// Loads the flags and last terms config that applySharedDataVisibility,
		// updateAcceptButtonState and the age checks read, so it must come before them.
		sharedData.loadStoredConfig();

                // Set content view
                setContentView(getBaseContext().getResources().getIdentifier("terms", "layout", getPackageName()));

		// Get UI Config objects
		ArrayList<Integer> uiConfigList = getIntent().getIntegerArrayListExtra("uiConfig");
		// An intent extra takes priority; when it is absent the default theme below is used. A
		// config restored from saved state at the end of onCreate only replaces the field, after
		// the views have already been styled here.
		if (uiConfigList != null) {
			uiConfig = TermsUIConfig.uiConfigFromList(uiConfigList);
		}
			
		// The layout must already be set: findVeltenoView returns null for a missing id, and the
		// listener setup would then throw NullPointerException.
		setupButtonListeners();
		
        updateAcceptButtonState();
        
        if (uiConfig == null) {
	    	uiConfig = TermsUIConfigProvider.defaultUIConfig(this, sharedData.getResourcePackageNameOrDefault()); 
	    }
	    if (uiConfig != null) {
	    	applyUIConfig(uiConfig);
	    }
	    
	    // Apply shared data visibility to UI elements on the dialog
	    applySharedDataVisibility(sharedData);

                // Observe terms data
            TermsObservable.getInstance().addObserver(this);

		
		// Restore saved state if present
		restoreState(savedInstanceState);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Deregisters so download events are not delivered while the activity is stopped; onStart
	 * registers again. java.util.Observable ignores an observer that is already registered, so
	 * adding it in both onCreate and onStart leaves a single entry.
	 */
	protected void onStop() {
		super.onStop();
                        
            TermsObservable.getInstance().deleteObserver(this);

	}

	protected void onStart() {
		super.onStart();
		TermsObservable.getInstance().addObserver(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
        // The lockdown dialog is not cancelable, so this is where it goes away: returning after
        // the expiry dismisses it, returning earlier leaves it up. For example, with a 60 s wait
        // started at t=0, resuming at t=30 s keeps the dialog and resuming at t=65 s dismisses it.
        if (!isLockdownActive() && lockdownDialogShown) {
            dismissDialog(criteriaNotMetDialogId);
        }
		
		// Re-evaluated on each return so the enabled state matches the current age text and flags.
		updateAcceptButtonState();
	}
		
	/**
	 * Returns the package used to look up the terms resources.
	 */
	public String getPackageName() {
            // Overrides the Activity method so every getIdentifier lookup in this class, including
            // the layout passed to setContentView, resolves against the resource package from
            // SharedData. It throws until onCreate has created sharedData.
            if (sharedData == null)
                throw new IllegalStateException("No sharedData available");

            return sharedData.getResourcePackageNameOrDefault();
	}
	
	/**
	 * Prefixes the name with velteno_ and looks up an id in the resource package, so
	 * "acceptButton" resolves velteno_acceptButton. getIdentifier returns 0 for an unknown name,
	 * and that is mapped to null instead of being passed to findViewById.
	 */
	private View findVeltenoView(String viewName) {
		int resId = getBaseContext().getResources().getIdentifier("velteno_" + viewName, "id", getPackageName());
		if (resId != 0)
			return findViewById(resId);
		else
			return null;
	}
	
	/**
	 * Same velteno_ prefix lookup for strings; a missing string gives null, which callers pass
	 * straight to setText or the dialog builder.
	 */
	private String getVeltenoString(String stringId) {
		int identifier = getBaseContext().getResources().getIdentifier("velteno_" + stringId, "string", getPackageName());
		if (identifier != 0)
			return getString(identifier);
		else
			return null;
	}
	
	/**
	 * Each click listener delegates to one handler method. The age field watcher keeps the Accept
	 * button in step with the text as it is typed.
	 */
	private void setupButtonListeners() {
	    // Set button listeners
	    findVeltenoView("acceptButton").setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onAcceptPressed();
			}
		});
	    
	    findVeltenoView("declineButton").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDeclinePressed();
			}
		});
	    
	    findVeltenoView("termsButton").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTermsOfServiceClicked();
			}
		});
	    
	    findVeltenoView("privacyButton").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrivacyPolicyClicked();
			}
		});
	    
	    findVeltenoView("eulaButton").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onEulaClicked();
			}
		});
	    
	    EditText ageEditText = (EditText)findVeltenoView("ageEditText");
	    TextWatcher textWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Ignore
			}
	        
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // Ignore
	        }
	        
			// Runs after every edit, so clearing the field disables Accept again when the age gate
			// is required.
			public void afterTextChanged(Editable s) {
	            // Enable and disable the accept button as the user enters the age
	        	updateAcceptButtonState();
	        }
	    };
	    
	    ageEditText.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Enables or disables the Accept button according to whether the age gate is required and
	 * the user has entered a valid age or not. Enables the button if the age gate is not required.
	 * IMPORTANT: Do not get or set Enabled on the accept button elsewhere.
	 * 
	 * Intentionally finds the view and fetches sharedData as it maybe called during Creation.
	 */
	private void updateAcceptButtonState() {
	    Button acceptButton = (Button)findVeltenoView("acceptButton");
	    
	    // Only the presence of a parseable age matters here, not its size. With the age gate
	    // required, "" or "abc" disables the button while "5" enables it, and isAgeRequirementMet
	    // decides on press. Alpha 100 of 255 dims the background to signal the disabled state.
	    if (getEnteredAge() == null && sharedData.getAgeGateRequired()) {
        	acceptButton.setEnabled(false);
        	acceptButton.getBackground().setAlpha(100);
        } else {
        	acceptButton.setEnabled(true);
        	acceptButton.getBackground().setAlpha(255);
        }
	}
		
	/**
	 * Applies visibility to UI elements according to availability of data.
	 */
	private void applySharedDataVisibility(SharedData sharedData) {
            // Both flags are Boolean and are unboxed below, so null is rejected first with
            // IllegalArgumentException. Both false is rejected too, because the screen would then
            // have nothing to ask.
            if (sharedData == null)
                throw new IllegalArgumentException("No shared data");

            if (sharedData.getTermAcceptanceRequired() == null)
                throw new IllegalArgumentException("No terms flag");
            if (sharedData.getAgeGateRequired() == null)
                throw new IllegalArgumentException("No age flag");
            if (!sharedData.getTermAcceptanceRequired() && !sharedData.getAgeGateRequired())
                throw new IllegalStateException("Can't show a dialog with neither the terms nor the age gate required. The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback.");
            
            Button termsButton = (Button)findVeltenoView("termsButton");
            Button eulaButton = (Button)findVeltenoView("eulaButton");
            Button privacyButton = (Button)findVeltenoView("privacyButton");
            TextView acceptTermsLabel = (TextView)findVeltenoView("iAcceptLabel");

            TextView ageLabel = (TextView)findVeltenoView("ageLabelTextView");
            EditText ageEditText = (EditText)findVeltenoView("ageEditText");

            Button acceptButton = (Button)findVeltenoView("acceptButton");
            Button declineButton = (Button)findVeltenoView("declineButton");
               
	    // Show or hide terms area
            if (sharedData.getTermAcceptanceRequired()) {
                    termsButton.setVisibility(View.VISIBLE);
                    eulaButton.setVisibility(View.VISIBLE);
                    privacyButton.setVisibility(View.VISIBLE);

                    acceptTermsLabel.setVisibility(View.VISIBLE);
                    
                    acceptButton.setText(getVeltenoString("acceptButton"));
                    declineButton.setText(getVeltenoString("declineButton"));
            } else {
                    termsButton.setVisibility(View.GONE);
                    eulaButton.setVisibility(View.GONE);
                    privacyButton.setVisibility(View.GONE);

                    acceptTermsLabel.setVisibility(View.GONE);
                    
                    acceptButton.setText(getVeltenoString("acceptButtonNoTerms"));
                    declineButton.setText(getVeltenoString("declineButtonNoTerms"));
            }

	     // Show or hide age gate
            if (sharedData.getAgeGateRequired()) {
                    ageLabel.setVisibility(View.VISIBLE);
                    ageEditText.setVisibility(View.VISIBLE);
            } else {
                    ageLabel.setVisibility(View.GONE);
                    ageEditText.setVisibility(View.GONE);
            }
	}
	
	/**
	 * Applies UI config item to UI elements on the dialog.
	 */
	private void applyUIConfig(TermsUIConfig termsUIConfig) {
		// UI Elements
	    Button termsButton = (Button)findVeltenoView("termsButton");
        Button eulaButton = (Button)findVeltenoView("eulaButton");
        Button privacyButton = (Button)findVeltenoView("privacyButton");

        Button acceptButton = (Button)findVeltenoView("acceptButton");
        Button declineButton = (Button)findVeltenoView("declineButton");
        
        TextView introTextView = (TextView)findVeltenoView("introTextView");
        TextView introTitleView = (TextView)findVeltenoView("introTitleView");
        TextView ageLabel = (TextView)findVeltenoView("ageLabelTextView");
        TextView iAcceptLabel = (TextView)findVeltenoView("iAcceptLabel");

        ViewGroup mainLayout = (ViewGroup)findVeltenoView("mainLayout");
        
        EditText ageEditText = (EditText)findVeltenoView("ageEditText");

        // Apply properties
        if (termsUIConfig.linkButtonBackgroundImage != 0) {
        	// Every property uses 0 to mean not set, and the view then keeps its layout styling;
        	// so a fully transparent colour, which is 0, cannot be applied through this config.
        	// The link background is shared by all three link buttons.
        	termsButton.setBackgroundResource(termsUIConfig.linkButtonBackgroundImage);
        	eulaButton.setBackgroundResource(termsUIConfig.linkButtonBackgroundImage);
        	privacyButton.setBackgroundResource(termsUIConfig.linkButtonBackgroundImage);
        }
        if (termsUIConfig.acceptButtonBackgroundImage != 0) {
        	acceptButton.setBackgroundResource(termsUIConfig.acceptButtonBackgroundImage);
        }
        if (termsUIConfig.declineButtonBackgroundImage != 0) {
        	declineButton.setBackgroundResource(termsUIConfig.declineButtonBackgroundImage);
        }
        if (termsUIConfig.ageEditTextBackgroundImage != 0) {
        	ageEditText.setBackgroundResource(termsUIConfig.ageEditTextBackgroundImage);
        }
        if (termsUIConfig.ageEditTextColor != 0) {
        	ageEditText.setTextColor(termsUIConfig.ageEditTextColor);
        }
        // One label colour covers both the age label and the accept-terms label.
        if (termsUIConfig.labelColor != 0) {
        	ageLabel.setTextColor(termsUIConfig.labelColor);
        	iAcceptLabel.setTextColor(termsUIConfig.labelColor);
        }
        if (termsUIConfig.linkButtonTextColor != 0) {
        	termsButton.setTextColor(termsUIConfig.linkButtonTextColor);
        	eulaButton.setTextColor(termsUIConfig.linkButtonTextColor);
        	privacyButton.setTextColor(termsUIConfig.linkButtonTextColor);
        }
        if (termsUIConfig.acceptButtonTextColor != 0) {
        	acceptButton.setTextColor(termsUIConfig.acceptButtonTextColor);
        }
        if (termsUIConfig.declineButtonTextColor != 0) {
        	declineButton.setTextColor(termsUIConfig.declineButtonTextColor);
        }
        if (termsUIConfig.introTitleColor != 0) {
        	introTitleView.setTextColor(termsUIConfig.introTitleColor);
        }
        if (termsUIConfig.introTextColor != 0) {
        	introTextView.setTextColor(termsUIConfig.introTextColor);
        }
        // The activity background is applied to the root layout view found by id, not to the
        // window.
        if (termsUIConfig.activityBackgroundImage != 0) {
        	mainLayout.setBackgroundResource(termsUIConfig.activityBackgroundImage);
        }
	}
	
	/**
	 * Returns null when the text is not a valid int, which covers an empty field and values beyond
	 * int range. Otherwise the parsed value is returned, so "-3" gives -3, while " 18" with a
	 * leading space gives null.
	 */
	private Integer getEnteredAge() {
		  Integer age = null;
		  EditText editText = (EditText)findVeltenoView("ageEditText");
		  
		  try {
			   age = Integer.parseInt(editText.getText().toString());
		  } catch(NumberFormatException nfe) {
			  // Ignore
		  }
		  
		  return age;
	}
	
	private void startAgeLockdown() {
		// Uses the last terms config's age failure wait time when one is supplied, else the global
		// default.
		Integer waitTimeInSeconds =
                    (sharedData.getLastTermsConfig() != null && sharedData.getLastTermsConfig().getAgeFailureWaitTime() != null)
                        ? sharedData.getLastTermsConfig().getAgeFailureWaitTime()
                        : ServerConfig.GLOBAL_DEFAULT_WAIT_TIME_SECONDS;
		lockdownExpiryTime = new Date();
		// The seconds-to-millis product is int arithmetic before it is added to the long epoch
		// time, so waits up to 2,147,483 s convert exactly; 300 s gives now + 300000 ms.
		lockdownExpiryTime.setTime(lockdownExpiryTime.getTime() + waitTimeInSeconds * 1000);
	}
	
	/**
	 * Active only while the expiry is strictly later than now, so at the exact expiry millisecond
	 * the lockdown counts as over; a null expiry is inactive.
	 */
	private boolean isLockdownActive() {
		Date currentTime = new Date();
		return lockdownExpiryTime != null && lockdownExpiryTime.getTime() > currentTime.getTime();
	}
	
	private void hideKeyboard(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	private void onAcceptPressed() {
            Integer age = getEnteredAge();
            // A missing age is published as 0, which is what observers read through
            // getAgeOnAcceptance when the age gate is off or the under-age pass path is taken with
            // an empty field.
            if (age == null) age = 0;

            // With the age gate off, isAgeRequirementMet returns true, so this branch is taken
            // without any age. The age is set before notifyEvent because observers run
            // synchronously inside notifyObservers and read it there.
            if (isAgeRequirementMet()) {
                TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
                TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
                finish();
            } else if (sharedData.getCanPassUnderAge()) {
                TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
                TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
                finish();
            } else {
                    // The expiry and the flag are set before the dialog shows, so a state save
                    // while it is displayed keeps both.
                    startAgeLockdown();
                    lockdownDialogShown = true;

                    // Hide the keyboard using the age field's window token
                    hideKeyboard(findVeltenoView("ageEditText").getWindowToken());

                    showDialog(criteriaNotMetDialogId);
            }
	}

	/**
	 * Declining only shows an explanation: nothing is published and the activity stays open.
	 */
	private void onDeclinePressed() {
            if (!sharedData.getTermAcceptanceRequired()) {
                    showDialog(declineNoTermsDialogId);
            } else {
                    showDialog(declineDialogId);
            }
	}
	
	private void onTermsOfServiceClicked() {
            TermsConfig termsConfig  = (sharedData != null) ? sharedData.getLastTermsConfig() : null;
            // The provider returns a view intent for the config's URL, or for a velteno_ default
            // URL string when the config or URL is null. Its FLAG_ACTIVITY_NEW_TASK is needed
            // because startActivity is called on the base context rather than on this Activity.
            Intent termsUrlIntent = new TermsTextIntentProvider(termsConfig, getBaseContext(), sharedData.getResourcePackageNameOrDefault())
                            .intentForTermsOfService();
            getBaseContext().startActivity(termsUrlIntent);
	}
	
	private void onPrivacyPolicyClicked() {
            TermsConfig termsConfig  = (sharedData != null) ? sharedData.getLastTermsConfig() : null;
            // Same flow as the terms of service handler, using the privacy policy URL.
            Intent termsUrlIntent = new TermsTextIntentProvider(termsConfig, getBaseContext(), sharedData.getResourcePackageNameOrDefault())
							.intentForPrivacyPolicy();
            getBaseContext().startActivity(termsUrlIntent);
	}
	
	private void onEulaClicked() {
        TermsConfig termsConfig  = (sharedData != null) ? sharedData.getLastTermsConfig() : null;
        // Same flow again, using the EULA URL.
        Intent termsUrlIntent = new TermsTextIntentProvider(termsConfig, getBaseContext(), sharedData.getResourcePackageNameOrDefault())
						.intentForEndUserLicenseAgreement();
        getBaseContext().startActivity(termsUrlIntent);
	}
	
	/**
	 * Back opens the home screen instead of finishing, so this activity stays in its task and
	 * reappears when the task is reopened.
	 */
	public void onBackPressed() {
		Intent goHome = new Intent(Intent.ACTION_MAIN);
		goHome.addCategory(Intent.CATEGORY_HOME);
		goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(goHome);
	}

        @Override
        protected Dialog onCreateDialog(int id, Bundle args) {
                AlertDialog theDialog = null;
               switch(id) {
                       case criteriaNotMetDialogId:
                               theDialog = new AlertDialog.Builder(this)
                                                               .setMessage(getVeltenoString("criteriaNotMetDescription"))
                                                               .setCancelable(false)
                                                               .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                       public boolean onKey(DialogInterface dialog, int keyCode,
                                                                                       KeyEvent event) {
                                                                               boolean keyEventConsumed = false;
                                                                               // Returning true swallows Menu and Search. Back is
                                                                               // not consumed, but the dialog is not cancelable, so
                                                                               // it stays up while Home is launched.
                                                                               if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                                                                                       keyEventConsumed = true;
                                                                               }

                                                                               if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                                                                       Intent goHome = new Intent(Intent.ACTION_MAIN);
                                                                                       goHome.addCategory(Intent.CATEGORY_HOME);
                                                                                       goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                       startActivity(goHome);
                                                                               }

                                                                               return keyEventConsumed;
                                                                       }
                                                               })
                                                               .create();

                               break;
                       case declineDialogId:
                               // A positive button with a null listener only closes the dialog.
                               theDialog = new AlertDialog.Builder(this)
                                                               .setMessage(getVeltenoString("declineErrorDescription"))
                                                               .setPositiveButton(getVeltenoString("declineErrorButton"), null)
                                                               .create();
                               break;
                       case declineNoTermsDialogId:
                               theDialog = new AlertDialog.Builder(this)
                                                               .setMessage(getVeltenoString("declineErrorDescriptionNoTerms"))
                                                               .setPositiveButton(getVeltenoString("declineErrorButton"), null)
                                                               .create();
                               break;
                       default:
                               // Keep theDialog null for unknown dialog ids
                }

                return theDialog;
        }

        /**
         * Runs synchronously on whatever thread calls TermsObservable.notifyEvent, and it changes
         * views, so that call has to come from the main thread. Only a successful download reloads
         * the stored config and re-applies visibility; a failed one leaves the UI as it is. The
         * reloaded flags must still have one set, or applySharedDataVisibility throws.
         */
        public void update(Observable observable, Object data) {
            // Change can only be of type Events

            TermsObservable.Events message = (TermsObservable.Events)data;
            switch(message) {
                case TERMS_DOWNLOAD_FINISHED:
                    // Only update if it was successful
                    if (((TermsObservable)observable).downloadWasSuccessful()) {
                        sharedData.loadStoredConfig();
                        applySharedDataVisibility(sharedData);
                    }
                    break;
                default:
                    // Nothing
            }
        }

        private boolean isAgeRequirementMet() {

            boolean ageGateRequired = sharedData.getAgeGateRequired();
            boolean meetsAgeRequirement = true;
            if (ageGateRequired) {
                int reportedAge;
                // -1 marks that no server age is known, so a value of -1 from the config is
                // treated the same way.
                if (sharedData.getLastTermsConfig() != null && sharedData.getLastTermsConfig().getAgeRequired() != null)
                    reportedAge = sharedData.getLastTermsConfig().getAgeRequired();
                else
                    reportedAge = -1; // unknown, will use the global minimum age instead

                // For example, a server age of 16 fails an entered 15 and passes 16; without a
                // server age the global minimum applies. An empty or unparseable field always
                // fails.
                int requirementAge = reportedAge != -1 ? reportedAge : ServerConfig.GLOBAL_MINIMUM_AGE;

                Integer enteredAge = getEnteredAge();
                if (enteredAge != null)
                    meetsAgeRequirement = enteredAge >= requirementAge;
                else
                    meetsAgeRequirement = false;
            }
            
            return meetsAgeRequirement;
       }
}
