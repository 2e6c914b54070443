/*
 * Bridges native code to an in-app purchase helper through a headless fragment that is kept across
 * configuration changes. The outer object registers itself as the static instance, init adds a
 * HelperFragment to the loader activity, and each public entry point forwards to that fragment
 * while holding one shared lock. The fragment works through a chain of prerequisites: sign-in
 * activity, service binding and IAP initialisation, each request needing its own subset. Requests
 * made before their prerequisites are ready are parked as pending flags, then replayed by
 * doPendingTasks or dropped by cancelPendingTasks. Helper calls are posted to the UI thread, and
 * results arriving through listener callbacks and onActivityResult are passed to native code
 * through the three native callback methods.
 */
package com.solrarel.s3eSamsungIAP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.sec.android.iap.sample.Res;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.InBoxVO;
import com.sec.android.iap.sample.vo.ItemVO;
import com.sec.android.iap.sample.vo.PurchaseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class s3eSamsungIAP
{

	private static final String														TAG				= s3eSamsungIAP.class
																											.getSimpleName();
	/**
	 * Guards sInstance, mFragment and every flag of the fragment, both on caller threads and
	 * inside the runnables posted to the UI thread.
	 */
	private static final Object														LOCK			= new Object();								// multithreading
																																						// lock
	private static s3eSamsungIAP													sInstance		= null;
	/**
	 * Only incremented and logged; nothing else reads it.
	 */
	private static int																sInitCounter	= 0;
	/**
	 * Set by init and again by the fragment's onCreate, and cleared by onDestroy. Entry points
	 * test it for null, so calls made before init or after destroy are ignored, except a purchase,
	 * which reports failure.
	 */
	HelperFragment																	mFragment		= null;

	/**
	 * Registering as sInstance lets the fragment keep itself in onAttach and link back in
	 * onCreate; a later construction replaces the registered instance.
	 */
	public s3eSamsungIAP()
	{
		Log.d( TAG, "s3eSamsungIAP() begin" );
		synchronized( LOCK )
		{
			Log.d( TAG, "ctor begin sInitCounter=" + sInitCounter );
			sInstance = this;
			sInitCounter++;
			Log.d( TAG, "ctor end" );
		}
		Log.d( TAG, "s3eSamsungIAP() end" );
	}

	/**
	 * Needs the loader activity to exist. The commit is asynchronous, so mFragment is set at once
	 * but its helper is created only in onCreate; a list request made before that finds mHelper
	 * null, stays pending, and runs once the bind started by onCreate succeeds.
	 */
	public void s3eSamsungIAP_init( String itemGroupId, int mode )
	{
		Log.d( TAG, "s3eSamsungIAP_init " + itemGroupId );
		FragmentActivity activity = LoaderActivity.m_Activity;
		mFragment = new HelperFragment();
		mFragment.mItemGroupId = itemGroupId;
		mFragment.mMode = mode;
		// Added with no container because onCreateView returns no view.
		activity.getSupportFragmentManager().beginTransaction().add( mFragment, null ).commit();
	}

	/**
	 * Skips checkIapPackage, because the fragment needs only the binding before it can fetch the
	 * list.
	 */
	public void s3eSamsungIAP_getItemList()
	{
		synchronized( LOCK )
		{
			Log.d( TAG, "s3eSamsungIAP_getItemList" );
			if( mFragment != null )
				mFragment.getItemList();
		}
	}

	public void s3eSamsungIAP_getItemsInbox()
	{
		Log.d( TAG, "s3eSamsungIAP_getItemsInbox" );
		synchronized( LOCK )
		{
			if( checkIapPackage( true ) && ( mFragment != null ) )
				mFragment.getItemsInbox( 1 );
		}
	}

	public void s3eSamsungIAP_startPurchase( final String itemId )
	{
		Log.d( TAG, "s3eSamsungIAP_startPurchase " + itemId );
		synchronized( LOCK )
		{
			// When the package check fails or no fragment exists, native code gets a failed
			// purchase for this item id right away.
			if( checkIapPackage( true ) && ( mFragment != null ) )
				mFragment.startPurchase( itemId );
			else
				CallbackPurchaseFinished( itemId, false );
		}
	}

	public void s3eSamsungIAP_finishSuccessfulPayment( String itemId )
	{
		Log.d( TAG, "s3eSamsungIAP_finishSuccessfulPayment " + itemId );

	}

	/**
	 * Returns true only when the fragment, its helper and its activity all exist and the IAP
	 * package is both installed and valid. A missing fragment, helper or activity gives false with
	 * no prompt. With show set, a missing package starts installation and an invalid one shows a
	 * dialog, both posted to the UI thread.
	 */
	private boolean checkIapPackage( boolean show )
	{
		boolean valid = false;
		synchronized( LOCK )
		{
			if( ( mFragment != null ) && ( mFragment.mHelper != null ) )
			{
				final FragmentActivity activity = mFragment.getActivity();
				if( activity != null )
				{
					if( false == mFragment.mHelper.isInstalledIapPackage( activity ) )
					{
						if( show )
						{
							activity.runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									// The runnable runs later, so the fragment is checked again in
									// case it was detached or destroyed in between.
									if( ( mFragment != null ) && mFragment.isAdded() )
									{
										mFragment.mHelper.installIapPackage( mFragment );
									}
								}
							} );
						}
					}
					else if( false == mFragment.mHelper.isValidIapPackage( activity ) )
					{
						if( show )
						{
							activity.runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									if( ( mFragment != null ) && mFragment.isAdded() )
									{
										Activity activity = mFragment.getActivity();
										mFragment.mHelper.showIapDialog( mFragment, activity.getString( Res.getStringResourceId(
												activity, "in_app_purchase" ) ), activity.getString( Res.getStringResourceId(
												activity, "invalid_iap_package" ) ), null );
									}
								}
							} );
						}
					}
					else
						valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * Implemented on the native side; each call reports one result back to it.
	 */
	private native void CallbackItemDataReceived( String itemId, String itemName, String itemPriceString );
	private native void CallbackItemRevoked( String itemId );
	private native void CallbackPurchaseFinished( String itemId, boolean success );

	/**
	 * Owns the helper and the state machine for sign-in, binding, initialisation and the three
	 * requests. It is created by init and is the only listener the helper reports to.
	 */
	public static class HelperFragment extends Fragment implements SamsungIapHelper.OnIapBindListener,
																					SamsungIapHelper.OnInitIapListener, SamsungIapHelper.OnGetItemListListener,
																					SamsungIapHelper.OnGetInboxListListener
	{
		/**
		 * Bundle keys for the fields that survive onSaveInstanceState.
		 */
		private static final String	STATE_ITEM_GROUP_ID		= "mItemGroupId";
		private static final String	STATE_MODE				= "mMode";
		private static final String	STATE_INBOX_START_INDEX	= "mInboxStartIndex";
		private String				mItemGroupId			= null;
		private int					mMode					= 0;

		private SamsungIapHelper	mHelper					= null;

		/**
		 * Each prerequisite has an in-progress flag, which stops a second launch while one is
		 * running, and a done flag, which lets requests go ahead.
		 */
		private boolean				mIsAccountInProgress	= false;
		private boolean				mIsAccountDone			= false;
		private boolean				mIsBindInProgress		= false;
		private boolean				mIsBindDone				= false;
		private boolean				mIsInitIAPInProgress	= false;
		private boolean				mIsInitIAPDone			= false;
		/**
		 * Pending flags record requests deferred until their prerequisites finish.
		 */
		private boolean				mIsGetItemListPending	= false;
		private boolean				mIsGetItemListInProgress = false;
		private boolean				mIsGetItemsInboxPending	= false;
		/**
		 * One-based index of the next inbox record to request; it advances as pages arrive.
		 */
		private int					mInboxStartIndex		= 1;
		/**
		 * Page size; a request starting at 1 covers records 1 to 15.
		 */
		private final int			INBOX_ITEMS_NUM_PER_REQUEST	= 15;
		private boolean				mIsGetItemsInboxInProgress	= false;
		private boolean				mIsStartPurchasePending	= false;
		/**
		 * Item of the last deferred or started purchase, used to report failure when no purchase
		 * result can be read.
		 */
		private String				mPurchaseItemId			= null;
		private boolean				mIsStartPurchaseInProgress;

		public HelperFragment()
		{
			super();
			Log.d( TAG, "HelperFragment()" );
		}

		@Override
		public void onAttach( final Activity activity )
		{
			Log.d( TAG, "onAttach " + activity );
			super.onAttach( activity );
			synchronized( LOCK )
			{
				// A fragment attached while no outer object is registered removes itself rather
				// than run without a target for its callbacks.
				if( sInstance == null )
				{
					Log.w( TAG, "onAttach, removing old fragment" );
					getActivity().getSupportFragmentManager().beginTransaction().remove( this ).commit();
				}
			}
		}

		@Override
		public void onCreate( final Bundle savedInstanceState )
		{
			super.onCreate( savedInstanceState );
			// Retaining the instance keeps the helper, binding and flags across activity
			// recreation.
			this.setRetainInstance( true ); // will not recreate fragment on screen rotation etc.
			synchronized( LOCK )
			{
				// Without a registered instance nothing is set up, so mHelper stays null and
				// requests stay pending.
				if( sInstance != null )
				{
					Log.d( TAG, "onCreate begin " + savedInstanceState );
					sInstance.mFragment = this;
					if( savedInstanceState != null )
					{
						mItemGroupId = savedInstanceState.getString( STATE_ITEM_GROUP_ID );
						mMode = savedInstanceState.getInt( STATE_MODE, 0 );
						// With the key absent, getInt returns 0 here.
						mInboxStartIndex = savedInstanceState.getInt( STATE_INBOX_START_INDEX );
					}
					mHelper = SamsungIapHelper.getInstance( getActivity().getApplicationContext(), mMode );
					mHelper.setOnInitIapListener( this );
					mHelper.setOnGetItemListListener( this );
					mHelper.setOnGetInboxListListener( this );
					// Binding starts straight away so that later requests may find it already
					// done.
					bind();
					Log.d( TAG, "onCreate end" );
				}
			}
		}

		@Override
		public void onSaveInstanceState( final Bundle outState )
		{
			Log.d( TAG, "onSaveInstanceState" );
			super.onSaveInstanceState( outState );
			synchronized( LOCK )
			{
				outState.putString( STATE_ITEM_GROUP_ID, mItemGroupId );
				outState.putInt( STATE_MODE, mMode );
				outState.putInt( STATE_INBOX_START_INDEX, mInboxStartIndex );
			}
		}

		@Override
		public void onDestroy()
		{
			Log.d( TAG, "onDestroy begin" );
			synchronized( LOCK )
			{
				// Stopping the task and nulling the helper make any UI runnable still queued see a
				// null helper and drop its request.
				if( mHelper != null )
				{
					mHelper.stopRunningTask();
					mHelper.dispose();
					mHelper = null;
				}
				// Clearing the link makes the outer entry points ignore later calls.
				if( sInstance != null )
					sInstance.mFragment = null;
			}
			super.onDestroy();
			Log.d( TAG, "onDestroy end" );
		}

		@Override
		public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
				final Bundle savedInstanceState )
		{
			Log.d( TAG, "onCreateView" );
			return null;
		}

		@Override
		public void onDetach()
		{
			Log.d( TAG, "onDetach" );
			super.onDetach();
		}

		/**
		 * Returns a PurchaseVO only when data carries extras, resultCode is RESULT_OK and
		 * STATUS_CODE is 0. Missing extras, cancellation and nonzero status each show a dialog and
		 * give null; null data gives null with no dialog.
		 */
		private PurchaseVO handlePayment( int resultCode, Intent data )
		{
			PurchaseVO purchaseVO = null;

			if( data != null )
			{
				Bundle extras = data.getExtras();
				if( extras == null )
				{
					mHelper.showIapDialog( this, getString( Res.getStringResourceId( getActivity(),
							"dlg_title_payment_error" ) ), getString( Res.getStringResourceId( getActivity(),
							"msg_payment_was_not_processed_successfully" ) ), null );
				}
				else
				{
					String ThirdPartName = extras.getString( "THIRD_PARTY_NAME" );
					int StatusCode = extras.getInt( "STATUS_CODE" );
					String ErrorString = extras.getString( "ERROR_STRING" );
					String ItemID = extras.getString( "ITEM_ID" );
					Log.i( TAG, "3rdParty Name : " + ThirdPartName + "\nItemId        : " + ItemID
							+ "\nStatusCode    : " + StatusCode + "\nerrorString   : " + ErrorString );
					if( resultCode != Activity.RESULT_OK )
					{
						mHelper.showIapDialog( this, getString( Res.getStringResourceId( getActivity(),
								"dlg_title_payment_cancelled" ) ), getString( Res.getStringResourceId( getActivity(),
								"dlg_msg_payment_cancelled" ) ), null );
					}
					else if( StatusCode != 0 )
					{
						mHelper.showIapDialog( this, getString( Res.getStringResourceId( getActivity(),
								"dlg_title_payment_error" ) ), ErrorString, null );
					}
					else
						purchaseVO = new PurchaseVO( extras.getString( "RESULT_OBJECT" ) );
				}
			}
			return purchaseVO;
		}

		@Override
		public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
		{
			Log.d( TAG, "onActivityResult begin " + requestCode + " " + resultCode );
			synchronized( LOCK )
			{
				switch( requestCode )
				{
				case 1: // payment request
					// Cleared first so that another purchase can start whatever this result holds.
					mIsStartPurchaseInProgress = false;
					PurchaseVO purchaseVO = handlePayment( resultCode, data );
					if( purchaseVO != null )
					{
						Log.d( TAG, "onActivityResult, purchased " + purchaseVO.getItemId() );
						sInstance.CallbackPurchaseFinished( purchaseVO.getItemId(), true );
					}
					else
					{
						Log.d( TAG, "onActivityResult, purchase failed" );
						// With no purchase object the item id is unknown, so the id saved when the
						// purchase began is reported.
						sInstance.CallbackPurchaseFinished( mPurchaseItemId, false );
					}
					break;
				case 2: // account request
					// Success replays pending requests; cancellation drops them, and a pending
					// purchase is reported as failed.
					mIsAccountInProgress = false;
					if( resultCode == Activity.RESULT_OK )
					{
						Log.d( TAG, "onActivityResult, account ok" );
						mIsAccountDone = true;
						doPendingTasks();
					}
					else
					{
						Log.d( TAG, "onActivityResult, account cancelled" );
						mHelper.showIapDialog( this, getString( Res.getStringResourceId( getActivity(),
								"dlg_title_samsungaccount_authentication" ) ), getString( Res.getStringResourceId(
								getActivity(), "msg_authentication_has_been_cancelled" ) ), null );
						cancelPendingTasks();
					}
					break;
				default:
					super.onActivityResult( requestCode, resultCode, data );
				}
			}
			Log.d( TAG, "onActivityResult end" );
		}

		/**
		 * Sets the in-progress flag before posting, and each failure path goes through
		 * cancelAccountActivity, which clears it and cancels pending work. A launched sign-in is
		 * completed in onActivityResult under code 2.
		 */
		private void startAccountActivity()
		{
			synchronized( LOCK )
			{
				if( !mIsAccountInProgress )
				{
					Log.d( TAG, "startAccountActivity, started" );
					mIsAccountInProgress = true;
					Activity activity = getActivity();
					if( activity != null )
					{
						activity.runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								synchronized( LOCK )
								{
									if( ( mHelper != null ) && isAdded() )
									{
										if( !mHelper.startAccountActivity( HelperFragment.this ) )
											cancelAccountActivity();
									}
									else
										cancelAccountActivity();
								}
							}
						} );
					}
					else
						cancelAccountActivity();
				}
			}
		}

		/**
		 * Callers hold LOCK already; cancelPendingTasks takes it again, which Java monitors allow
		 * on the same thread.
		 */
		private void cancelAccountActivity()
		{
			mIsAccountInProgress = false;
			cancelPendingTasks();
		}

		/**
		 * Runs only once at a time and never after success; the result comes back in
		 * onBindIapFinished.
		 */
		private void bind()
		{
			synchronized( LOCK )
			{
				if( ( false == mIsBindInProgress ) && ( false == mIsBindDone ) )
				{
					// A prompt about the package is shown only when an inbox request is waiting;
					// otherwise the check runs quietly.
					if( sInstance.checkIapPackage( mIsGetItemsInboxPending ) )
					{
						mIsBindInProgress = true;
						Log.d( TAG, "bind, started" );
						mHelper.bindIapService( this );
					}
					else
						cancelPendingTasks();
				}
			}
		}

		/**
		 * Runs at most once successfully; the outcome arrives in onInitIapFinished.
		 */
		private void initIAP()
		{
			synchronized( LOCK )
			{
				if( !mIsInitIAPInProgress && !mIsInitIAPDone )
				{
					mIsInitIAPInProgress = true;
					Log.d( TAG, "initIAP, started" );
					Activity activity = getActivity();
					if( activity != null )
					{
						activity.runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								synchronized( LOCK )
								{
									if( ( mHelper != null ) && isAdded() )
									{
										mHelper.safeInitIap( HelperFragment.this );
									}
									else
										cancelInitIAP();
								}
							}
						} );
					}
					else
						cancelInitIAP();
				}
			}
		}

		private void cancelInitIAP()
		{
			mIsInitIAPInProgress = false;
			cancelPendingTasks();
		}

		/**
		 * Each pending flag is cleared before its request is retried, so the request can set it
		 * again if another prerequisite is still missing. That is how a chain moves forward: a
		 * purchase pending on sign-in is retried after it, finds binding missing, parks again, and
		 * is retried after each later step until it starts.
		 */
		private void doPendingTasks()
		{
			synchronized( LOCK )
			{
				if( mIsGetItemListPending )
				{
					mIsGetItemListPending = false;
					Log.d( TAG, "trying pending getItemList" );
					getItemList();
				}
				if( mIsGetItemsInboxPending )
				{
					mIsGetItemsInboxPending = false;
					Log.d( TAG, "trying pending getItemsInbox" );
					getItemsInbox( mInboxStartIndex );
				}
				if( mIsStartPurchasePending )
				{
					mIsStartPurchasePending = false;
					Log.d( TAG, "trying pending startPurchase" );
					startPurchase( mPurchaseItemId );
				}
			}
		}

		/**
		 * Only a dropped purchase is reported to native code; list and inbox requests are dropped
		 * silently.
		 */
		private void cancelPendingTasks()
		{
			synchronized( LOCK )
			{
				if( mIsGetItemListPending )
				{
					mIsGetItemListPending = false;
					Log.d( TAG, "cancelled pending getItemList" );
				}
				if( mIsGetItemsInboxPending )
				{
					mIsGetItemsInboxPending = false;
					Log.d( TAG, "cancelled pending getItemsInbox" );
				}
				if( mIsStartPurchasePending )
				{
					mIsStartPurchasePending = false;
					Log.d( TAG, "cancelled pending startPurchase" );
					if( sInstance != null )
						sInstance.CallbackPurchaseFinished( mPurchaseItemId, false );
				}
			}
		}

		private void getItemList()
		{
			synchronized( LOCK )
			{
				// A request during one in flight is ignored, not queued.
				if( mIsGetItemListInProgress )
					Log.d( TAG, "getItemList, in progress" );
				else if( ( null == mHelper ) || ( false == mIsBindDone ) )
				{
					Log.d( TAG, "getItemList, pending" );
					mIsGetItemListPending = true;
					if( ( mHelper != null ) && mIsBindDone == false )
						bind();
				}
				else
				{
					Log.d( TAG, "getItemList, started" );
					mIsGetItemListInProgress = true;
					Activity activity = getActivity();
					if( activity != null )
					{
						activity.runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								synchronized( LOCK )
								{
									if( ( mHelper != null ) && isAdded() )
									{
										// Requests records 1 to 99 of the item group; the last
										// argument is passed through unchanged.
										mHelper.safeGetItemList( mItemGroupId, 1, 99, "10" );
									}
									else
										mIsGetItemListInProgress = false;
								}
							}
						} );
					}
					else
						mIsGetItemListInProgress = false;
				}
			}
		}

		private void getItemsInbox( int startNum )
		{
			synchronized( LOCK )
			{
				if( mIsGetItemsInboxInProgress )
					Log.d( TAG, "getItemsInbox, in progress" );
				else
				{
					// Stored even when the request is deferred, so the replay asks for the same
					// page.
					mInboxStartIndex = startNum;
					if( ( mHelper == null ) || ( false == mIsAccountDone ) || ( false == mIsBindDone )
							|| ( false == mIsInitIAPDone ) )
					{
						Log.d( TAG, "getItemsInbox, pending" );
						mIsGetItemsInboxPending = true;
						if( mHelper != null )
						{
							// Prerequisites are checked in order sign-in, binding, initialisation,
							// and only the first missing one is started; its completion replays
							// this request, which then starts the next.
							if( false == mIsAccountDone )
								startAccountActivity();
							else if( false == mIsBindDone )
								bind();
							else if( false == mIsInitIAPDone )
								initIAP();
						}
					}
					else
					{
						Log.d( TAG, "getItemsInbox, started " + startNum );
						mIsGetItemsInboxInProgress = true;
						Activity activity = getActivity();
						if( activity != null )
						{
							activity.runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									synchronized( LOCK )
									{
										if( ( mHelper != null ) && isAdded() )
										{
											Date date = new Date();
											// The end date is today formatted as year, month and
											// day in the default locale.
											SimpleDateFormat dateformat = new SimpleDateFormat( "yyyyMMdd", Locale
													.getDefault() );
											String endDate = dateformat.format( date );
											// The range is inclusive: from 16 it asks for 16 to
											// 30.
											mHelper.safeGetItemInboxTask( HelperFragment.this, mItemGroupId,
													mInboxStartIndex, mInboxStartIndex + INBOX_ITEMS_NUM_PER_REQUEST - 1,
													"20130101", endDate );
										}
										else
											mIsGetItemsInboxInProgress = false;
									}
								}
							} );
						}
						else
							mIsGetItemsInboxInProgress = false;
					}
				}
			}
		}

		/**
		 * Same shape as getItemsInbox, but every failure to launch reports a failed purchase to
		 * native code for this item.
		 */
		private void startPurchase( final String itemId )
		{
			synchronized( LOCK )
			{
				if( mIsStartPurchaseInProgress )
					Log.d( TAG, "startPurchase, in progress" );
				else if( ( null == mHelper ) || ( false == mIsAccountDone ) || ( false == mIsBindDone )
						|| ( false == mIsInitIAPDone ) )
				{
					Log.d( TAG, "startPurchase, pending" );
					mIsStartPurchasePending = true;
					mPurchaseItemId = itemId;
					if( mHelper != null )
					{
						if( false == mIsAccountDone )
							startAccountActivity();
						else if( false == mIsBindDone )
							bind();
						else if( false == mIsInitIAPDone )
							initIAP();
					}
				}
				else
				{
					Log.d( TAG, "startPurchase, started" );
					mIsStartPurchaseInProgress = true;
					mPurchaseItemId = itemId;
					Activity activity = getActivity();
					if( activity != null )
					{
						activity.runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								synchronized( LOCK )
								{
									if( ( mHelper != null ) && isAdded() )
									{
										if( !mHelper.startPurchase( HelperFragment.this, 1,
												mItemGroupId, itemId ) )
											mIsStartPurchaseInProgress = false;
									}
									else
										mIsStartPurchaseInProgress = false;
									// Covers both a helper that refused to start and a fragment
									// that was no longer attached.
									if( false == mIsStartPurchaseInProgress )
										sInstance.CallbackPurchaseFinished( itemId, false );
								}
							}
						} );
					}
					else
					{
						mIsStartPurchaseInProgress = false;
						sInstance.CallbackPurchaseFinished( itemId, false );
					}
				}
			}
		}

		@Override
		public void onBindIapFinished( int result )
		{
			Log.d( TAG, "onBindIapFinished, " + result );
			synchronized( LOCK )
			{
				// Failure cancels pending requests and reports any pending purchase as failed; a
				// later request can try binding again because neither flag stays set.
				mIsBindInProgress = false;
				if( result == SamsungIapHelper.IAP_RESPONSE_RESULT_OK )
				{
					mIsBindDone = true;
					doPendingTasks();
				}
				else
				{
					mIsBindDone = false;
					cancelPendingTasks();
				}
			}
		}

		@Override
		public void onInitIapFinished( boolean result )
		{
			Log.d( TAG, "onInitIapFinished" );
			synchronized( LOCK )
			{
				// As with binding, failure leaves both flags clear so a later request starts
				// initialisation again.
				mIsInitIAPInProgress = false;
				if( result )
				{
					mIsInitIAPDone = true;
					doPendingTasks();
				}
				else
				{
					mIsInitIAPDone = false;
					cancelPendingTasks();
				}
			}
		}

		@Override
		public void onSucceedGetItemList( ArrayList<ItemVO> list )
		{
			Log.d( TAG, "onSucceedGetItemList, " + list.size() );
			synchronized( LOCK )
			{
				if( sInstance != null )
				{
					// The in-progress flag is cleared only while an outer object is registered;
					// each item is forwarded as one callback.
					mIsGetItemListInProgress = false;
					for( ItemVO vo : list )
					{
						sInstance.CallbackItemDataReceived( vo.getItemId(), vo.getItemName(), vo.getItemPriceString() );
					}
				}
			}
		}

		@Override
		public void OnSucceedGetInboxList( ArrayList<InBoxVO> list )
		{
			int ListSize = list.size();
			Log.d( TAG, "OnSucceedGetInboxList, " + ListSize );
			synchronized( LOCK )
			{
				if( sInstance != null )
				{
					// Advances by the number returned: from 1, a full page of 15 moves it to 16,
					// while 7 records move it to 8 and end the paging.
					mInboxStartIndex += ListSize;
					for( InBoxVO vo : list )
					{
						// Only records of this fixed type are reported as restored purchases;
						// others are skipped.
						if( vo.getType().equals( "01" ) )
						{
							String itemId = vo.getItemId();
							sInstance.CallbackPurchaseFinished( itemId, true ); // restored item
						}
					}
					// Must be cleared before the next page is requested, or getItemsInbox would
					// log in progress and stop.
					mIsGetItemsInboxInProgress = false;
					// a full page means more items may follow
					if( ListSize >= INBOX_ITEMS_NUM_PER_REQUEST )
						getItemsInbox( mInboxStartIndex );
				}
			}
		}
	}
}
