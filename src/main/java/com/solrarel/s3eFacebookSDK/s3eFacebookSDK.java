/*
 * Connects a native extension layer to the Facebook Android SDK's session, login, permission,
 * request, feed/share and friend-picker features, and reports every outcome back through the
 * native Callback methods at the end. One live instance is kept in static fields guarded by LOCK;
 * the host activity forwards its lifecycle events through the static methods, which pass them to
 * that instance's private Internal counterparts. The constructor registers the instance, and
 * s3eFacebookSDK_setDefaultAppID then replays the create and resume steps with the stored activity
 * and bundle, so the session can be built with the application ID. Session state changes arrive in
 * call(), feed results in onComplete(Bundle, FacebookException), share-dialog results in the
 * FacebookDialog.Callback methods and friend-picker results in onActivityResultInternal.
 */
package com.solrarel.s3eFacebookSDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implementation of Facebook SDK singleton.
 * 
 */
public class s3eFacebookSDK implements Session.StatusCallback, WebDialog.OnCompleteListener, FacebookDialog.Callback
{
    /**
     * Tag string used to identify log messages
     */
    private static final String TAG = "s3eFacebookSDK";
	/**
	 * Guards the static fields and the instance's setup. The constructor, setDefaultAppID,
	 * openActiveSession and the static lifecycle forwards take it; the session queries and dialog
	 * methods do not.
	 */
	private static final Object LOCK = new Object();
	
    // singleton instance members
    private static s3eFacebookSDK	sInstance = null;
    /**
     * Counts constructions of this class; the count is only written to the log.
     */
    private static int				sInitCounter  = 0;
    /**
     * Set by onCreateActivity and cleared in onDestroyActivity. The session builders, dialogs and
     * friend picker all use it, so they need an activity to have been forwarded first.
     */
    private static Activity			sActivity = null;
    /**
     * Holds a bundle only when onCreateActivity ran before any instance existed; it is cleared on
     * destroy and whenever an instance already handles the create.
     */
    private static Bundle			sSavedInstanceState = null;

	/**
	 * Rebuilt on every onCreateActivityInternal and null before the first one, which is why each
	 * lifecycle forward checks it for null.
	 */
	private UiLifecycleHelper		mUiHelper  = null;
    /**
     * Null until s3eFacebookSDK_setDefaultAppID runs; every Session.Builder and the share dialog
     * builder here take their application ID from it.
     */
    private String					mApplicationId  = null;
    
    // request codes
    private static final int FRIEND_PICKER_REQUEST = 26599;
		
    /**
     * Constructor.
     */
    public s3eFacebookSDK()
    {    	
    	Log.d(TAG, "s3eFacebookSDK(), Facebook Android SDK version " + Settings.getSdkVersion());
    	synchronized(LOCK)
    	{
    		Log.d(TAG, "ctor begin sInitCounter=" + sInitCounter);   	

    		// Counted before the replacement below, so the log line above shows the count of
    		// earlier constructions.
    		++sInitCounter;
    		
    		// Disposing the previous instance's lifecycle helper before replacing it means only
    		// the newest instance receives the forwarded lifecycle calls.
    		if (sInstance != null)
        	{
    			Log.w(TAG, "disposing old instance");
        		sInstance.dispose();
                sInstance = null;
        	}
    		
        	sInstance = this;
    		
    		Log.d(TAG, "ctor end");
    	}
    	
    	Log.d(TAG, "s3eFacebookSDK() end");
    }
    
    /**
     * Sets the default application ID and sets up the session for the current activity.
     * 
     * @param applicationId
     *            The default application ID.
     */
    public void s3eFacebookSDK_setDefaultAppID(String applicationId)
    {
    	synchronized(LOCK)
    	{
    		mApplicationId = applicationId;
    		
    		// Replays the create and resume steps because onCreateActivity may have run before the
    		// application ID was known; the session built there needs the ID. This relies on
    		// onCreateActivity having already stored an activity.
    		sInstance.onCreateActivityInternal(sActivity, sSavedInstanceState);
    		sInstance.onResumeActivityInternal();
    	}
    }
    
    /**
     * Opens an active Facebook session and optionally shows the login UX.
     * 
     * @param allowLoginUI
     *            true to show login UX if needed or false to only try to log in without any UI
     * @param readPermissions
     * 			  comma separated list of read permissions     
     * @param publishPermissions 
     *            comma separated list of publish permissions           
     * @return if the session was opened synchronously
     */
    public boolean s3eFacebookSDK_openActiveSession(boolean allowLoginUI, String readPermissions, String publishPermissions)
    {
    	synchronized(LOCK)
    	{
	    	Log.d(TAG, "s3eFacebookSDK_openActiveSession, allowLoginUI=" + allowLoginUI + 
	    			" read=" + readPermissions + 
	    			" publish=" + publishPermissions );
	    	
	    	// With allowLoginUI false, the method only reuses or silently opens a session from a
	    	// cached token. With true, it starts a new login that may show UI.
	    	Session session = null;
	    	
	    	if (!allowLoginUI)
	        {
	    		SessionState state;
	        	
	            session = Session.getActiveSession();
	            
	            // Registers this object so that later state changes of the existing session reach
	            // call() and the native layer.
	            if (session != null) session.addCallback(this);
	            
	            if (session != null && session.isOpened())
	            {
	            	Log.d(TAG, "s3eFacebookSDK_openActiveSession, session is already opened");
	            	return true;
	            }
	            else if (session != null && SessionState.CREATED_TOKEN_LOADED.equals(session.getState()))
	            {
	            	// A token-loaded session can be opened from the cached token without UI;
	            	// whether it is open is read straight after the call.
	            	session.openForRead(null);
	            	boolean ok = session.isOpened();
	            	Log.d(TAG, "s3eFacebookSDK_openActiveSession, opened loaded session, return " + ok);
	            	return ok;
	            }
	            else
	            {
	            	// check for cached token
	            	Log.d(TAG, "s3eFacebookSDK_openActiveSession, creating new session");
	            	// A freshly built session picks up a cached token if one is stored. Its state
	            	// then shows whether a silent open is possible.
	            	session = new Session.Builder(sActivity)
	            		.setApplicationId(mApplicationId)
	            		.build();
	            
	            	state = session.getState();
	           
	            	if (SessionState.CREATED_TOKEN_LOADED.equals(state))
	            	{
	            		// Made active before opening so that the query methods, which read
	            		// Session.getActiveSession(), see this session.
	            		Session.setActiveSession(session);
	            		session.openForRead(null);
	            		boolean ok = session.isOpened();
	            		Log.d(TAG, "s3eFacebookSDK_openActiveSession, loaded saved session, return " + ok);
		            	return ok;
	            	}
	            	else
	            	{
	            		Log.d(TAG, "s3eFacebookSDK_openActiveSession, can not open session");
	            		// No cached token; the new session is not made active, so the previous
	            		// active session, if any, is left in place.
	            		return false;
	            	}
	            }
	        }
	    	else
	    	{
		    	// create new session
		    	session = new Session.Builder(sActivity)
	        		.setApplicationId(mApplicationId)
	        		.build();
		    	
		        // Replacing the active session discards any earlier one here; the open request
		        // below reports its progress to call() through setCallback.
		        Session.setActiveSession(session);
	
		        Session.OpenRequest openRequest = new Session.OpenRequest(sActivity);
		        openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
		        openRequest.setCallback(this);
		        
		        // Publish permissions take precedence. For read="email" and
		        // publish="publish_actions", only ["publish_actions"] is requested and the read
		        // list is ignored.
		        if (publishPermissions != null && publishPermissions.length() != 0)
		        {
	            	// split(",") does not trim, so "a, b" yields "a" and " b"; trailing empty
	            	// entries are dropped.
	            	String[] permissions = publishPermissions.split(",");
	            	openRequest.setPermissions(Arrays.asList(permissions));
	            	
	            	session.openForPublish(openRequest);
		        }
		        else
		        {
		        	if (readPermissions != null && readPermissions.length() != 0)
		        	{
		        		String[] permissions = readPermissions.split(",");
		            	openRequest.setPermissions(Arrays.asList(permissions));
		        	}

		        	session.openForRead(openRequest);
		        }
			
				Log.d(TAG, "s3eFacebookSDK_openActiveSession, session state " + session.getState() + ", return " + session.isOpened());
				
				// When login UI is involved this is normally false, because the outcome arrives
				// later through call().
				return session.isOpened();
	    	}
    	}
    }
    
    /**
     * Tells whether the active session is open. Can be used to avoid opening sessions unnecessarily.
     * 
     * @return whether the active session is open
     */
    public boolean s3eFacebookSDK_isActiveSessionOpen()
    {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    /**
     * Tells whether the active session is currently being opened.
     * 
     * @return whether the active session is currently being opened
     */
    public boolean s3eFacebookSDK_isActiveSessionOpening()
    {
        Session session = Session.getActiveSession();
        // Identity comparison on the enum; sessions in the token-loaded or created states count as
        // not opening.
        return session != null && session.getState() == SessionState.OPENING;
    }
    
    /**
     * Gets the access token pertaining to the active session.
     * 
     * @return the access token
     */
    public String s3eFacebookSDK_getAccessToken()
    {
    	Session session = Session.getActiveSession();
        return session == null ? null : session.getAccessToken();
    }

    /**
     * Gets whether the given permission is present on the active session.
     * 
     * @param permission The permission to test
     * @return true if session has permission, false otherwise
     */
    public boolean s3eFacebookSDK_hasPermission(String permission)
    {
        Session session = Session.getActiveSession();
        List<String> list;
        
        // The permission must match a stored entry exactly, since List.contains compares with
        // equals.
        if (session != null && (list = session.getPermissions()) != null)
        	return (list.contains(permission));
        
        return false;
    }
    
    /**
     * Ask the user for additional permissions in the context of an ongoing session.
     * 
     * @param readPermissions
     * 			  comma separated list of read permissions     
     * @param publishPermissions 
     *            comma separated list of publish permissions
     */
    public void s3eFacebookSDK_reauthorizeWithPermissions(String readPermissions, String publishPermissions)
    {
    	Log.d(TAG, "s3eFacebookSDK_reauthorizeWithPermissions read=" + readPermissions + 
    			" publish=" + publishPermissions );
    	
    	Session session = Session.getActiveSession();
        
    	// The state-change callback lets the native side see the unchanged state when there is no
    	// session.
    	if (session == null)
    	{
    		// no session to ask on; report a session state change so the request finishes
            CallbackSessionStateChanged();
    	}
        else if (publishPermissions != null && publishPermissions.length() != 0)
        {
        	// As in openActiveSession, publish permissions win when both lists are given.
        	String[] permissions;

        	Log.d(TAG, "s3eFacebookSDK_reauthorizeWithPermissions publish");
        	permissions = publishPermissions.split(",");
        	List<String> permissionList = Arrays.asList(permissions);

        	Session.NewPermissionsRequest newPermissionsRequest 
	        	= new Session.NewPermissionsRequest(sActivity, permissionList);

        	newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
        	session.requestNewPublishPermissions(newPermissionsRequest);

        }
        else
        {        	
        	// Without read permissions the request is still sent, with an empty list.
        	List<String> permissions = Collections.emptyList();

        	Log.d(TAG, "s3eFacebookSDK_reauthorizeWithPermissions read");
        	
        	if (readPermissions != null && readPermissions.length() != 0)
        	{
        		permissions = Arrays.asList(readPermissions.split(","));
        	}
        	
        	Session.NewPermissionsRequest newPermissionsRequest 
        		= new Session.NewPermissionsRequest(sActivity, permissions);
        	
        	newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
        	session.requestNewReadPermissions(newPermissionsRequest);
        }
    }
    
    /**
     * Closes the local in-memory Session object, but does not clear the persisted token cache.
     */
    public void s3eFacebookSDK_closeActiveSession()
    {
        Session session = Session.getActiveSession();
        
        if (session != null)
        {
            session.close();
        }
    }

    /**
     * Closes the local in-memory Session object and clears any persisted cache related to the Session.
     */
    public void s3eFacebookSDK_closeActiveSessionAndClearTokenInformation()
    {
        Session session = Session.getActiveSession();
        
        if (session != null)
        {
            session.closeAndClearTokenInformation();
        }
    }
    
    /**
     * Shows pop-up dialog to select one or more friends.
     * 
     * @param excludedIds comma separated Facebook IDs of friends who should not be displayed
     */
    public void s3eFacebookSDK_showFriendsSelector(String excludedIds)
    {    	
		String[] excludedFriendsIdsList = null;

    	if (excludedIds != null && excludedIds.length() > 0)
        {
        	// Pattern.quote(",") matches a literal comma, the same as split(","). For example,
        	// "1,2," gives ["1","2"].
        	excludedFriendsIdsList = excludedIds.split(Pattern.quote(","));
        }
    	
		// A null list means no exclusions; startFriendPickerActivity then leaves out the extra.
		startFriendPickerActivity(PickerActivity.FRIEND_PICKER, FRIEND_PICKER_REQUEST, excludedFriendsIdsList);
    }
   
    /**
     * Shows request dialog.
     * 
     * @param message
     *            The message of the request dialog. Optional.
     * @param friendsIds
     *            Comma separated Facebook IDs of users that should receive the request. Optional.
     */
    public void s3eFacebookSDK_showRequestDialog(final String message, final String friendsIds)
    {
    	// The dialog is built and shown on the UI thread; the caller returns at once and learns
    	// the outcome only through CallbackRequestsDialogFinished.
    	sActivity.runOnUiThread(new Runnable() 
    	{
           
            public void run()
            {
            	Bundle parameters = new Bundle();
            	
            	if (message != null) parameters.putString("message", message);
            	if (friendsIds != null) parameters.putString("to", friendsIds);

            	// Read when the runnable executes, not when the method was called.
            	final Activity activity = sActivity;
            	            	  
            	WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(activity,
                        Session.getActiveSession(),
                        parameters))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() 
                        {

							public void onComplete(Bundle values, FacebookException error)
	                        {
								if (error != null) 
	                        	{
	                        		if (error instanceof FacebookOperationCanceledException)
	                                {
	                                    Toast.makeText(activity,
	                                        "Request cancelled",
	                                        Toast.LENGTH_SHORT).show();
	                                }
	                                else
	                                {
	                                    Toast.makeText(activity,
	                                        "Network Error",
	                                        Toast.LENGTH_SHORT).show();
	                                }

	                        		CallbackRequestsDialogFinished(false);
	                        	}
	                            else 
	                            {
	                                // The presence of a request ID is what marks the request as
	                                // sent; a result without it is treated as a cancel.
	                                final String requestId = values.getString("request");
	                                if (requestId != null) 
	                                {
	                                    Toast.makeText(activity,
	                                        "Request sent",
	                                        Toast.LENGTH_SHORT).show();
	                                    
	                                    CallbackRequestsDialogFinished(true);
	                                } 
	                                else 
	                                {
	                                    Toast.makeText(activity,
	                                        "Request cancelled",
	                                        Toast.LENGTH_SHORT).show();
	                                    
	                                    CallbackRequestsDialogFinished(false);
	                                }
	                            }
	                        }

                        })
                        .build();
            	
            	requestsDialog.show();
            }
    	});
    }

    /**
     * Shows feed dialog.
     * 
     * @param link
     *            link URL attached to the story.
     * @param picture
     *            picture URL shown with the story.
     * @param name
     *            name of the link.
     * @param caption
     *            caption to the link.
     * @param description
     *            link's description.
     * @param friends
     *            friend id to tag in the story.
     */
    public void s3eFacebookSDK_showFeedDialog(final String link, final String picture, final String name, final String caption, final String description, final String friends)
    {
		// Captured at call time, so the runnable and its toasts use the activity that was current
		// when the dialog was requested.
		final Activity activity = sActivity;

		activity.runOnUiThread(new Runnable() 
    	{
			
            public void run() 
            {
            	// Show a dialog if the Facebook app's Native Dialogs is supported.
            	if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
                {
            		// Publish the post using the Share Dialog
                	FacebookDialog.ShareDialogBuilder builder = 
                		new s3eShareDialogBuilder(activity).setApplicationId(mApplicationId);
                	
                	if (link != null) builder.setLink(link);
                	if (picture != null) builder.setPicture(picture);
                	if (name != null) builder.setName(name);
                	if (caption != null) builder.setCaption(caption);
                	if (description != null) builder.setDescription(description);
                	if (friends != null) 
                	{ 
    					// The whole friends string is passed as one entry, not split on commas;
    					// the feed fallback passes the same string as "to".
    					builder.setFriends(Collections.singletonList(friends));
                	}

                    FacebookDialog shareDialog = builder.build();
                    // Registering the pending call lets mUiHelper match the later activity result
                    // to this dialog; it requires mUiHelper to have been created.
                    mUiHelper.trackPendingDialogCall(shareDialog.present());                	
                } 
            	else if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) 
                {
                    Toast.makeText(activity,
                            "Not logged in",
                            Toast.LENGTH_SHORT).show();
            		
            		CallbackFeedDialogFinished(false);

            	}
            	else
                {
	            	// Fallback: publish the post using the Feed Dialog
        			WebDialog.FeedDialogBuilder builder = 
                    	new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession());
        			
        			if (link != null) builder.setLink(link);
        			if (picture != null) builder.setPicture(picture);
        			if (name != null) builder.setName(name);
        			if (caption != null) builder.setCaption(caption);
        			if (description != null) builder.setDescription(description);
        			if (friends != null) builder.setTo(friends);

        			// Routes the feed dialog's result to onComplete(Bundle, FacebookException)
        			// below, which reports it through CallbackFeedDialogFinished.
        			builder.setOnCompleteListener(s3eFacebookSDK.this);
                	
                	WebDialog feedDialog = builder.build();
                    feedDialog.show();
                }
               }
        	});
    }

    /**
     * Launches PickerActivity for a result; the selection returns through the host's forwarded
     * onActivityResult, keyed by requestCode.
     */
    private void startFriendPickerActivity(Uri data, int requestCode, String[] excludedFriendsIdsList) 
    {
        Intent intent = new Intent();
        
        intent.setData(data);
        
        if (excludedFriendsIdsList != null && excludedFriendsIdsList.length > 0)
        {
        	// The extra is sent only when there are IDs to exclude.
        	intent.putExtra("com.solrarel.s3eFacebookSDK.EXCLUDED_FRIENDS_IDS", excludedFriendsIdsList);
        }
        
        intent.setClass(sActivity, PickerActivity.class);
        // Needs sActivity to be set, so onCreateActivity must have been forwarded first.
        sActivity.startActivityForResult(intent, requestCode);
    }

    // ========================================================
    // Activity lifecycle methods forwarded by the host activity
    // ========================================================
    
    public static void onCreateActivity(Activity activity, Bundle savedInstanceState)
    {
    	synchronized(LOCK)
    	{
	    	sActivity = activity;
	    	
	    	// without an instance, keep the bundle for the deferred session setup
	    	// done when the application ID is set
	    	sSavedInstanceState = (sInstance != null? null : savedInstanceState);
	    		    	
	    	if (sInstance != null)
	    	{	    	
		    	Log.d(TAG, "onCreateActivity begin");
		        
		    	// The fresh bundle is passed straight on here, which is why the stored copy is
		    	// cleared above.
		    	sInstance.onCreateActivityInternal(activity, savedInstanceState);
		        	        
		        Log.d(TAG, "onCreateActivity end");
	    	}
    	}
    }   
    
    /**
     * Creates a new lifecycle helper bound to this activity and makes sure an active session
     * exists. The session is restored from the bundle when possible, otherwise built new, which
     * picks up a cached token if one is stored.
     */
    private void onCreateActivityInternal(Activity activity, Bundle savedInstanceState)
    {

    	mUiHelper = new UiLifecycleHelper(activity, this);

        Session session = Session.getActiveSession();
        
        if (session == null)
        {
        	// try to restore the session from the saved bundle,
            // otherwise create a new one (which picks up a cached token if present)

            if (savedInstanceState != null)
            {
            	session = Session.restoreSession(activity, null, this, savedInstanceState);
            }           
            
            if (session == null)
            {
                session = new Session.Builder(activity)
                .setApplicationId(mApplicationId)
                .build();
            }

            Session.setActiveSession(session);
        }
        
        // Done for existing and new sessions alike, so state changes reach call() after every
        // activity create.
        session.addCallback(this);
       
        // let the lifecycle helper restore its state from the saved bundle
        mUiHelper.onCreate(savedInstanceState);
    }
    
    public static void onResumeActivity() 
    {
    	synchronized(LOCK)
    	{
	        if (sInstance != null)
	        {
		    	Log.d(TAG, "onResumeActivity begin");
		        		
		    	sInstance.onResumeActivityInternal();
			    	
				Log.d(TAG, "onResumeActivity end");
	        }
    	}
    }

    /**
     * Only settled states (opened or closed) are reported on resume, so the native layer catches
     * changes that happened while the activity was in the background; opening or created sessions
     * are not reported.
     */
    private void onResumeActivityInternal() 
    {
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) 
        {
            call(session, session.getState(), null);
        }
    	
    	if (mUiHelper != null) mUiHelper.onResume();
    }

    public static void onPauseActivity()
    {
    	synchronized(LOCK)
    	{
	        if (sInstance != null)
	        {
		    	Log.d(TAG, "onPauseActivity begin");
		        
		    	sInstance.onPauseActivityInternal();
	        	        
		        Log.d(TAG, "onPauseActivity end");
	        }
    	}
        
    }
    
    private void onPauseActivityInternal()
    {
        if (mUiHelper != null) mUiHelper.onPause();
    }	

    /**
     * The helper is disposed on every destroy, but the instance survives unless the activity is
     * finishing, so a recreated activity can reuse it through onCreateActivity.
     */
    public static void onDestroyActivity()
    {
    	synchronized(LOCK)
    	{
	        if (sInstance != null)
	        {    	
		        Log.d(TAG, "onDestroyActivity begin");
		        
		        sInstance.dispose();
		        
		        if (sActivity.isFinishing())
		        {
		        	sInstance = null;
		        }
	        	        
		        Log.d(TAG, "onDestroyActivity end");
	
	        }
	        // Cleared even when no instance exists, so a later create starts from this activity's
	        // fresh state.
	        sActivity = null;
	        sSavedInstanceState = null;
    	}
    }	

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	synchronized(LOCK)
    	{
    		boolean result = false;
	    	
	    	if (sInstance != null)
	    	{	
				Log.d(TAG, "onActivityResult begin");
				
		        result = sInstance.onActivityResultInternal(requestCode, resultCode, data);
	        			        
				Log.d(TAG, "onActivityResult end");
	    	}
			return result;
    	}
    }
    
    /**
     * The helper is tried first so that Facebook login and share-dialog results are consumed
     * before the friend-picker request code is checked; false tells the host the result was not
     * handled.
     */
    private boolean onActivityResultInternal(int requestCode, int resultCode, Intent data)
    {
    	boolean result = false;

        if (mUiHelper != null && mUiHelper.onActivityResult(requestCode, resultCode, data, this))
        {
        	Log.d(TAG, "onActivityResult handled by mUiHelper");
        	result = true;
        }
        else if (requestCode == FRIEND_PICKER_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The extra may be absent even when data is present, hence the null check after
                // it.
                String ids = "";

                if (data != null)
                {
                    ids = data.getStringExtra("com.solrarel.s3eFacebookSDK.FRIENDS_IDS");
                    Log.d(TAG, "onActivityResult, selected friends: " + ids);
                }
                
                if (ids == null) ids = "";
                // Counts comma-separated IDs. For example, "11,22,33" gives 3, while an empty
                // string gives 0 without calling split.
                int count = ids.length() > 0? ids.split(",").length : 0;

                CallbackFriendsSelected(count, ids);
            }
            else
            {
            	// Any result other than RESULT_OK, such as a cancel, is reported as zero friends
            	// and an empty ID string.
            	CallbackFriendsSelected(0,"");
            }
            
        	Log.d(TAG, "onActivityResult handled friend picker result");
        	result = true;
        }
        else if (mUiHelper != null && mUiHelper.onActivityResult(requestCode, resultCode, data, this))
        {
        	Log.d(TAG, "onActivityResult handled by UiLifecycleHelper");
        	result = true;
        }
        
        return result;
    }
    
    public static void onSaveInstanceState(Bundle outState) 
    {
    	synchronized(LOCK)
    	{
	    	if (sInstance != null)
	    	{	
				Log.d(TAG, "onSaveInstanceState begin");
				
		        sInstance.onSaveInstanceStateInternal(outState);
	        			        
				Log.d(TAG, "onSaveInstanceState end");
	    	}
    	}
    }
    
    private void onSaveInstanceStateInternal(Bundle outState)
    {
		if (mUiHelper != null) mUiHelper.onSaveInstanceState(outState);
    }

	/**
	 * Ends only the lifecycle helper; the active session and its callbacks are left untouched.
	 */
	private void dispose()
    {
		Log.d(TAG, "dispose begin");

    	if (mUiHelper != null) mUiHelper.onDestroy();
    	
    	Log.d(TAG, "dispose end");
    }
    
    // ========================================================
    // Implementation of Session.StatusCallback
    // ========================================================

    @Override
    public void call(Session session, SessionState state, Exception ex) 
    {
    	// Every session state change is forwarded without its state or exception, so the native
    	// layer has to query the state through the methods above.
    	Log.d(TAG, "call session=" + session + " state=" + state + " exception=" + ex );
    	CallbackSessionStateChanged();
    }
    
    // ========================================================
    // Implementation of OnCompleteListener (used by the feed WebDialog)
    // ========================================================

	@Override
	public void onComplete(Bundle values, FacebookException error) 
	{
    	// A null error with no post ID means the user closed the dialog without posting; only a
    	// present post ID counts as success.
    	if (error == null) 
    	{
            // When the story is posted, this operation returns the ID of the posted story.
            String postId = values.getString("post_id");
            
            if (postId != null) 
            {
                Toast.makeText(sActivity,
                    "Posted story, id: "+postId,
                    Toast.LENGTH_SHORT).show();
            } 
            else 
            {
                // User clicked the Cancel button
                Toast.makeText(sActivity, 
                    "Publish cancelled", 
                    Toast.LENGTH_SHORT).show();
            }
            
            // Reports true only for the posted case above, for example "post_id"="123".
            CallbackFeedDialogFinished(postId != null);
    	} 
    	else if (error instanceof FacebookOperationCanceledException) 
    	{
    		 // User clicked the "x" button
            Toast.makeText(sActivity, 
            	"Publish cancelled", 
                Toast.LENGTH_SHORT).show();

            CallbackFeedDialogFinished(false);
        } 
    	else 
	    {
	    	// Generic, ex: network error
	    	Toast.makeText(sActivity, 
	    		"Error posting story. " + error.getLocalizedMessage(),
	             Toast.LENGTH_LONG).show();

            CallbackFeedDialogFinished(false);
    	}
	}
    
    // ========================================================
    // Implementation of FacebookDialog.Callback (Share Dialog)
    // ========================================================
    
	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
	{
		Log.i(TAG, "onComplete pendingCall=" + pendingCall + " data=" + data);
		
		boolean didComplete = false;
		
		// Success requires the native dialog to report completion and a non-null gesture other
		// than "cancel"; for example, gesture "post" gives true.
		if (FacebookDialog.getNativeDialogDidComplete(data)) 
		{
			String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
			if (gesture != null && !gesture.equals("cancel")) didComplete= true;
		}

		CallbackFeedDialogFinished(didComplete);
	}

	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
	{
		Log.e(TAG, "onError pendingCall=" + pendingCall + " error=" + error + " data=" + data);
		// Errors from the native share dialog are reported as an unfinished feed post, just like a
		// cancel.
		CallbackFeedDialogFinished(false);
	}
	
    // ========================================================
    // Callbacks to managed layer
    // ========================================================
	
	private native void CallbackSessionStateChanged();
	/**
	 * Native callbacks; their signatures are the contract with the native side, which implements
	 * them. Each dialog path above ends in exactly one of the two Finished calls.
	 */
	private native void CallbackRequestsDialogFinished(boolean result);
	private native void CallbackFeedDialogFinished(boolean result);
	/**
	 * numSelected is the count of comma-separated entries in ids, computed in
	 * onActivityResultInternal.
	 */
	private native void CallbackFriendsSelected(int numSelected, String ids);
}
