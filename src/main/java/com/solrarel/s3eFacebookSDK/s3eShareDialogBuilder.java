package com.solrarel.s3eFacebookSDK;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;

/**
 * This exists to set the application ID of the share dialog from setDefaultAppID.
 */
public class s3eShareDialogBuilder extends FacebookDialog.ShareDialogBuilder 
{
    public s3eShareDialogBuilder(Activity activity) 
    {
    	super(activity);
    }
    
    /**
     * Sets the application ID to be associated with the Dialog and returns the Builder for chaining.
     * 
     * @param applicationId
     *            The application ID to associate with the Dialog.
     * 
     * @return the Builder for chaining more calls.
     */
    FacebookDialog.ShareDialogBuilder setApplicationId(String applicationId) 
    {
        // This assigns the applicationId field inherited from FacebookDialog.ShareDialogBuilder.
        this.applicationId = applicationId;
        return this;
    }

}
