/*
 * Host activity for the LoaderActivity runtime that forwards Android lifecycle events to a set of
 * s3e extension classes. Each event fans out to its own fixed list of extensions, so s3eFlurry
 * hears start and stop but not resume or pause. Activity results pass along a chain where the
 * first extension to claim one ends the search. A duplicate launch from the launcher is finished
 * before any extension is set up.
 */
package com.velteno.deadahead;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.solrarel.s3eAndroidBillingV3.s3eAndroidBillingV3;
import com.solrarel.s3eBurstly.s3eBurstly;
import com.solrarel.s3eFacebookSDK.s3eFacebookSDK;
import com.solrarel.s3eFlurry.s3eFlurry;
import com.solrarel.s3eFuse.s3eFuse;
import com.solrarel.s3eGoogleGames.s3eGoogleGames;

public class MainActivity extends LoaderActivity
{
    private static final String TAG = "MainActivity";

    //-------------------------------------------------------------------
    // LIFECYCLE
    //-------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.d( TAG, "onCreate begin savedInstanceState="+savedInstanceState+" this="+this );
    	super.onCreate( savedInstanceState );

        // If launched again from the launcher while not the task root, finish instead of starting a second instance.
    	if ( !isTaskRoot() )
    	{
    		Intent intent = getIntent();
    		String intentAction = intent.getAction();
    		// Only a launcher-style start (CATEGORY_LAUNCHER with ACTION_MAIN) is dropped; a
    		// non-root start from any other intent falls through and sets up the extensions as
    		// usual.
    		if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
				intentAction != null && intentAction.equals(Intent.ACTION_MAIN) )
    		{
    			Log.w( TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching." );
    			// Returning right after finish() skips every onCreateActivity call below, so no
    			// extension is initialised for this instance.
    			finish();
    			return;
    		}
    	}

        //	Extensions calling onCreateActivity start
        s3eAndroidBillingV3.onCreateActivity(this,savedInstanceState);
        s3eBurstly.onCreateActivity(this,savedInstanceState);
        s3eFacebookSDK.onCreateActivity(this,savedInstanceState);
        s3eFlurry.onCreateActivity(this,savedInstanceState);
        s3eFuse.onCreateActivity(this,savedInstanceState);
        //	Extensions calling onCreateActivity end

        Log.d( TAG, "onCreate end" );
    }

    @Override
    protected void onStart()
    {
        Log.d( TAG, "onStart begin" );
        super.onStart();
        s3eFlurry.onStartActivity();
        Log.d( TAG, "onStart end" );
    }

    @Override
    protected void onRestart()
    {
        Log.d( TAG, "onRestart begin" );
        super.onRestart();
        Log.d( TAG, "onRestart end" );
    }

    @Override
    protected void onResume()
    {
        Log.d( TAG, "onResume begin" );
        super.onResume();

        //	Extensions calling onResumeActivity start
        s3eBurstly.onResumeActivity();
        s3eFacebookSDK.onResumeActivity();
        s3eFuse.onResumeActivity();
        //	Extensions calling onResumeActivity end

        Log.d( TAG, "onResume end" );
    }

    @Override
    protected void onPause()
    {
        Log.d( TAG, "onPause begin" );

        //	Extensions calling onPauseActivity start
        s3eBurstly.onPauseActivity();
        s3eFacebookSDK.onPauseActivity();
        s3eFuse.onPauseActivity();
        //	Extensions calling onPauseActivity end
        
        super.onPause();
        Log.d( TAG, "onPause end" );
    }

    @Override
    protected void onStop()
    {
        Log.d( TAG, "onStop begin" );
        s3eFlurry.onStopActivity();
        super.onStop();
        Log.d( TAG, "onStop end" );
    }
    
    @Override
    protected void onDestroy()
    {
        Log.d( TAG, "onDestroy begin, this="+this );

        //	Extensions calling onDestroyActivity start
        s3eAndroidBillingV3.onDestroyActivity(this);
        s3eBurstly.onDestroyActivity();
        s3eFacebookSDK.onDestroyActivity();
        s3eFlurry.onDestroyActivity();
        s3eFuse.onDestroyActivity();
        //	Extensions calling onDestroyActivity end

        super.onDestroy();
        Log.d( TAG, "onDestroy end" );
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d( TAG, "onActivityResult begin requestCode="+requestCode+" resultCode="+resultCode+" data="+data );

        // Each extension is asked only while handled is false, so the first to return true
        // consumes the result; for example, if s3eAndroidBillingV3 returns true, the other three
        // are never called and super is skipped.
        boolean handled = false;
        if ( !handled ) { handled = s3eAndroidBillingV3.onActivityResult(requestCode, resultCode, data); if ( handled ) { Log.d( TAG, "onActivityResult handled by s3eAndroidBillingV3" ); } }
        if ( !handled ) { handled = s3eFacebookSDK.onActivityResult(requestCode, resultCode, data); if ( handled ) { Log.d( TAG, "onActivityResult handled by s3eFacebookSDK" ); } }
        if ( !handled ) { handled = s3eFuse.onActivityResult(requestCode, resultCode, data); if ( handled ) { Log.d( TAG, "onActivityResult handled by s3eFuse" ); } }
        if ( !handled ) { handled = s3eGoogleGames.onActivityResult(requestCode, resultCode, data); if ( handled ) { Log.d( TAG, "onActivityResult handled by s3eGoogleGames" ); } }
        if ( !handled )
        {
            // The base class sees the result only when no extension claimed it, and the end log is
            // written only on this path.
            super.onActivityResult(requestCode, resultCode, data);
            Log.d( TAG, "onActivityResult end" );
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	Log.d( TAG, "onSaveInstanceState begin" );
        super.onSaveInstanceState( outState );

        // super has already written its state into outState, and each extension then adds its own
        // entries to the same bundle, which comes back as savedInstanceState in onCreate.
        s3eBurstly.onSaveInstanceState(outState);
        s3eFacebookSDK.onSaveInstanceState(outState);
        s3eFlurry.onSaveInstanceState(outState);
        s3eFuse.onSaveInstanceState(outState);
    	Log.d( TAG, "onSaveInstanceState end" );
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	Log.d( TAG, "onConfigurationChanged begin, newConfig="+newConfig );
    	super.onConfigurationChanged( newConfig );
    	Log.d( TAG, "onConfigurationChanged end" );
    }
}
