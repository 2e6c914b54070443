/*
 * Bridges native code to an in-app billing helper: one static instance, created by the constructor
 * and kept in step with the host activity's lifecycle, owns an IabHelper and reports results
 * through three native callbacks. The expected order is init, then queryInventory, then
 * launchPurchaseFlow for a known SKU. Init stores the key and payload settings and starts
 * asynchronous setup. queryInventory fixes the consumable and nonconsumable SKU lists and requests
 * inventory, queuing the request if setup has not finished. Inventory results report item details,
 * provide or revoke nonconsumables and consume pending consumables, and shared state is guarded by
 * a single static lock, even inside listeners and UI-thread runnables.
 */
package com.solrarel.s3eAndroidBillingV3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.solrarel.s3eAndroidBillingV3.util.IabHelper;
import com.solrarel.s3eAndroidBillingV3.util.IabResult;
import com.solrarel.s3eAndroidBillingV3.util.Inventory;
import com.solrarel.s3eAndroidBillingV3.util.Purchase;
import com.solrarel.s3eAndroidBillingV3.util.SkuDetails;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Google Play in-app billing (v3) bridge for the Marmalade native extension.
 */
public class s3eAndroidBillingV3
{
	/** TAG for debug output */
    private static final String TAG = "s3eAndroidBillingV3";
    
    /**
     * Single monitor for all billing state; the public entry points, every helper listener and the
     * UI-thread runnables that touch the helper synchronize on it. Java monitors are reentrant, so
     * nested calls such as the constructor calling dispose do not block.
     */
    private static final Object LOCK = new Object();
    
    /**
     * Tags the launched purchase flow; onActivityResultInternal returns false for results carrying
     * any other code.
     */
    private static final int REQUEST_CODE = 5680;
    
	/** Reference to current instance of application */
    private static s3eAndroidBillingV3 instance = null;
	
	/**
	 * Null before onCreateActivityInternal runs and after dispose; the inventory and setup
	 * listeners test for null to drop results that arrive after disposal.
	 */
	private IabHelper mHelper = null;
	
	/** Application public key */
	private String mAppPublicKey = "";
	
	/** Prefix used for developer payload (will be checked during purchase confirmation) */
	private String mDeveloperPayloadPrefix = "";
	
	/** If set to true, developer payload will not be confirmed if it's empty */
	private boolean mSkipCheckIfPayloadIsEmpty = false;
	
	/** If set to true, purchase will be possible */
	private boolean mIsSetupSuccessful = false;
	
	/** Failure message in case onIabSetupFinished is called with an error */
	private String mSetupFailureMessage = null;
	
	/** Indicates whether queryInventory call was requested when onIabSetupFinished wasn't called yet */
	private boolean mIsQueryInventoryRequested = false;
	
	/** Consumable and nonconsumable SKUs */
	private ArrayList<String> mSkusConsumable = new ArrayList<String>();
	/**
	 * Both lists are filled only by the first queryInventory call that finds them empty. They
	 * decide which SKUs launchPurchaseFlow accepts and whether a bought item is consumed or
	 * reported at once.
	 */
	private ArrayList<String> mSkusNonconsumable = new ArrayList<String>();
	
	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Failures are only logged and produce no native callback.
	    public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
	        /*
	         * Handle onQueryInventoryFinished:
	         * report item data, provide or revoke nonconsumables, and consume pending consumables.
	         */
	        synchronized (LOCK) {
	        if (mHelper == null) return; // disposed
	        
	        if (result.isFailure()) {
	            Log.d(TAG, "onQueryInventoryFinished failure: " + result.getMessage());
	        } else {
	        	Log.d(TAG, "onQueryInventoryFinished success");
	            produceConsumables(inventory);
	         }
	        }
	    }
	};
	
	/*
	 * Reports item data, provides or revokes owned nonconsumables and starts consumption of pending consumables
	 */
	private void produceConsumables(Inventory inventory) {
		boolean fetchedSkuDetails = false;
		// Details are looked up for every known SKU, consumables first; a SKU with no returned
		// details is skipped without a callback.
		ArrayList<String> skus = new ArrayList<String>(mSkusConsumable);
		skus.addAll(mSkusNonconsumable);
		for (String sku : skus) {
         	SkuDetails itemDetails = inventory.getSkuDetails(sku);
         	if (itemDetails == null) continue;
         	String title = itemDetails.getTitle();
         	String description = itemDetails.getDescription();
         	String price = itemDetails.getPrice();
         	int priceAmountMicros = itemDetails.getPriceAmountMicros();
         	String priceCurrencyCode = itemDetails.getPriceCurrencyCode();
         	Log.d(TAG, "Received sku details:" + itemDetails);
         	CallbackItemDataReceived(sku, title, description, price, priceAmountMicros, priceCurrencyCode);
         	fetchedSkuDetails = true;
        }
         
        if (!fetchedSkuDetails) {
            Log.w(TAG, "Did not receive any sku details.");
        }
        
        // do we have the nonconsumable?
        boolean didSomethingWithNonconsumable = false;
        // Owned nonconsumables are reported again on every inventory query, so native code
        // receives CallbackPurchaseFinished for the same SKU each time inventory is queried.
        for (String sku : mSkusNonconsumable) {
            Purchase purchase = inventory.getPurchase(sku);
            if (purchase != null) {
                // A purchase whose payload fails verification is skipped entirely and does not set
                // the flag below.
                if (!verifyDeveloperPayload(purchase)) {
                    continue;
                }

                // State 0 provides the item, and states 1 and 2 are passed on unchanged through
                // CallbackItemRevoked. Any other state leaves the switch with no callback but
                // still sets the flag.
                switch (purchase.getPurchaseState()) {
                    case 0:
                        Log.d(TAG, "Providing nonconsumable " + sku);
                        CallbackPurchaseFinished(sku, true, purchase.getToken(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getDeveloperPayload());
                        break;

                    case 1: // falls through
                    case 2:
                    	Log.d(TAG, "Revoking nonconsumable " + sku);
                    	CallbackItemRevoked(sku, purchase.getPurchaseState(), purchase.getToken(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getDeveloperPayload());
                        break;
                }

                didSomethingWithNonconsumable = true;
            }
        }

        if (!didSomethingWithNonconsumable) {
            Log.w(TAG, "Does not have nonconsumable purchases.");
        }
        
        /* Collect purchased consumables and consume them */
		final List<Purchase> purchases = new ArrayList<Purchase>();
		// Only consumables in state 0 with a valid payload are queued; they are reported as
		// purchased only after consumption succeeds, in mConsumeMultiFinishedListener.
		for (String sku : mSkusConsumable) {
	        Purchase purchase = inventory.getPurchase(sku);
	        if (purchase != null) {
            	if (verifyDeveloperPayload(purchase) && purchase.getPurchaseState() == 0) {
	                Log.d(TAG, "Pending consumable " + sku);
	                purchases.add(purchase);
            	}
            }
        }
        
        if (!purchases.isEmpty()) {
        	try 
        	{
                Log.d(TAG, "Consuming " + purchases.size() + " items " + purchases);
        		// All pending items are consumed in one batch call; an exception is printed and
        		// swallowed, and no callback fires for those items.
        		mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
        	}
        	catch (Exception e) {e.printStackTrace();}
        }
	}
	
	// Called when consumption is complete
	private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
	    // Results are paired with purchases by position and the loop stops at the end of the
	    // shorter list. After dispose mIsSetupSuccessful is false, so late results are dropped.
	    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
	        synchronized (LOCK) {
	        /* For each consumed item, we'll call the purchase callback */
	        if (!mIsSetupSuccessful) {
	            Log.e(TAG, "Cannot handle multiconsumption.");
	            return;
	        }

	        ListIterator<Purchase> purchaseIterator = purchases.listIterator();
	        for (ListIterator<IabResult> resultIterator = results.listIterator();
	                resultIterator.hasNext() && purchaseIterator.hasNext();) {
	            IabResult result = resultIterator.next();
	            Purchase purchase = purchaseIterator.next();
	            String sku = purchase.getSku();
	            // The payload is checked again here; a successful consumption whose payload fails
	            // yields only a log line and no callback.
	            if (result.isSuccess() && verifyDeveloperPayload(purchase)) {
	                Log.d(TAG, "Consumed " + sku);
	                CallbackPurchaseFinished(sku, true, purchase.getToken(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getDeveloperPayload());
	            } else {
	                Log.d(TAG, "Error consuming " + sku + ": " + result.getMessage());
	            }
	        }
	        }
	    }
	};
	
    /**
     * Becomes the single live instance: any previous instance is disposed first so its helper is
     * released, then a helper is created for the current loader activity. The null bundle keeps
     * onCreateActivityInternal from running init, so init must still be called.
     */
    public s3eAndroidBillingV3()
    {
    	Log.d(TAG, "ctor begin");
    	synchronized (LOCK) {
	        if (instance != null) {
	            Log.w(TAG, "disposing old instance");
	            instance.dispose();
	            instance = null;
	        }
	
	        instance = this;
	        this.onCreateActivityInternal(LoaderActivity.m_Activity, null);
    	}
    	Log.d(TAG, "ctor end");
    }
    
	/**
	 * Settings are stored before the helper check, so onCreateActivityInternal can replay them
	 * after the activity is recreated. On successful setup the flag is set and any query queued by
	 * queryInventory runs. On failure the message is kept for launchPurchaseFlow to show.
	 */
	public void s3eAndroidBillingV3_init(String appPublicKey, String developerPayloadPrefix, boolean skipCheckIfPayloadIsEmpty)
	{
		synchronized (LOCK) {
	    	mAppPublicKey = appPublicKey;
	    	mDeveloperPayloadPrefix = developerPayloadPrefix;
	    	mSkipCheckIfPayloadIsEmpty = skipCheckIfPayloadIsEmpty;
	    	
	    	if (mHelper == null) {
	    		Log.e(TAG, "s3eAndroidBillingV3_init, mHelper is null");
	    		return;
	    	}
	    	
	    	// Start setup. This is asynchronous and the specified listener
	    	// will be called once setup completes.
	    	Log.d(TAG, "s3eAndroidBillingV3_init, starting setup.");
	    	mHelper.setPublicKey(appPublicKey);
	    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	    	    public void onIabSetupFinished(IabResult result) {
	    	        synchronized (LOCK) {
	    	        if (mHelper == null) return; // disposed already
	    	        if (!result.isSuccess()) {
	    	        	mSetupFailureMessage = result.getMessage();
	    	            Log.d(TAG, "s3eAndroidBillingV3_init, setup finished with failure: " + mSetupFailureMessage);
	    	        }
	    	        else
	    	        {
	    	        	Log.d(TAG, "s3eAndroidBillingV3_init, setup finished successfully.");
	    	        	mIsSetupSuccessful = true;
	    	        	if (mIsQueryInventoryRequested) {
	    	        		Log.d(TAG, "Performing queued queryInventory");
	    	        		// Clearing the flag before querying makes the queued request run once.
	    	        		mIsQueryInventoryRequested = false;
	    	        		queryInventory();
	    	        	}
	    	        }
	    	     }
	    	    }
	    	});
	    }
	}
	
	/**
	 * Later calls ignore their arguments and re-query the lists fixed by the first call. Example:
	 * skus {"coins","noads"} with types {true,false} puts coins in the consumable list and noads
	 * in the nonconsumable list.
	 */
	public void s3eAndroidBillingV3_queryInventory(String[] skus, boolean[] consumableTypes)
	{
		synchronized (LOCK) {
			if (mHelper == null) {
	    		Log.e(TAG, "s3eAndroidBillingV3_queryInventory, mHelper is null");
	    		return;
	    	}
			Log.d(TAG, "s3eAndroidBillingV3_queryInventory skus=" + Arrays.toString(skus) + " consumableTypes=" + Arrays.toString(consumableTypes));
			// fill SKU lists only on the first call
			if (mSkusNonconsumable.isEmpty() && mSkusConsumable.isEmpty()) {
				// Checked before any SKU is added, so a mismatch leaves both lists empty and a
				// later call can still fill them.
				if (skus.length != consumableTypes.length) {
					throw new InvalidParameterException("Arrays lengths are not equal.");
				}
				
				for (int i = 0; i < skus.length; ++i) {
					String sku = skus[i];
					boolean isConsumable = consumableTypes[i];
					if (isConsumable) {
						mSkusConsumable.add(sku);
					} else {
						mSkusNonconsumable.add(sku);
					}
				}
			}
			
			// Before setup finishes the request is only flagged; onIabSetupFinished runs it once
			// setup succeeds.
			if (mIsSetupSuccessful) {
	        	queryInventory();
	        } else {
	        	Log.d(TAG, "queryInventory queued");
	        	mIsQueryInventoryRequested = true;
	        }
		}
	}
	
	// Starts an asynchronous inventory query on the UI thread
	private void queryInventory()
	{
        // With no activity the request is dropped silently. The runnable rechecks setup under the
        // lock because dispose can run between posting and execution.
        Activity activity = LoaderActivity.m_Activity;
        if (activity != null)
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						if (!mIsSetupSuccessful) {
				            Log.e(TAG, "Cannot query inventory, not setup.");
				            return;
				        }

				        ArrayList<String> skus = new ArrayList<String>(mSkusConsumable);
				        skus.addAll(mSkusNonconsumable);
				        try {	
							// An IllegalStateException is printed and swallowed, so a query that
							// fails to start produces no callback.
							mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
	}
	
    /**
     * Each early failure reports CallbackPurchaseFinished with success false; when setup failed,
     * the stored message is also shown in a dialog. An unknown SKU reports failure and then
     * throws, so the caller gets both.
     */
    public void s3eAndroidBillingV3_launchPurchaseFlow(final String sku )
    {
    	synchronized (LOCK) {
    		if ( !mIsSetupSuccessful ) {
    			if (mSetupFailureMessage != null) {
    				this.complain("Error purchasing: " + mSetupFailureMessage);
    			}
    			CallbackPurchaseFinished(sku, false, null, null, 0, null);
                return;
            } else {
                if (!mSkusConsumable.contains(sku) && !mSkusNonconsumable.contains(sku)) {
                	CallbackPurchaseFinished(sku, false, null, null, 0, null);
                    throw new InvalidParameterException("Unknown sku: " + sku + ", did you query inventory?");
                }
            }
    		
    		Log.d(TAG, "Launching purchase flow for " + sku);
            // Payload is prefix plus SKU, so verifyDeveloperPayload can rebuild it from the
            // purchase's own SKU; prefix "shop_" and SKU "gem" give "shop_gem".
            final String developerPayload = generateDeveloperPayload(sku);
            final Activity activity = LoaderActivity.m_Activity;
            activity.runOnUiThread(new Runnable() {
    			// Listener that's called when a purchase is finished
    			private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    				// A user cancel reports failure quietly, while other failures also show a
    				// dialog. Callbacks use the requested SKU captured from the enclosing method,
    				// not the SKU stored in the purchase.
    				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    					synchronized (LOCK) {
    					Log.d(TAG, "Purchase finished: " + result.getMessage() + ", purchase: " + purchase);

    					if (!mIsSetupSuccessful) {
    						Log.e(TAG, "Cannot handle purchase.");
    						return;
    					}

    					if (result.isFailure()) {
    						if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
    	                        Log.d(TAG, "User cancelled purchase of sku: " + sku);
    						} else {
    	                    	complain("Error purchasing: " + result.getMessage());
    	                    }
    						CallbackPurchaseFinished(sku, false, null, null, 0, null);
    						return;
    					}
    					if (!verifyDeveloperPayload(purchase)) {
    						CallbackPurchaseFinished(sku, false, null, null, 0, null);
    						complain("Error purchasing. Authenticity verification failed.");
    						return;
    					}

    					// Consumables are reported only after consumption succeeds; nonconsumables
    					// are reported immediately with the purchase details.
    					if (mSkusConsumable.contains(sku)) {
    	                    Log.d(TAG, "Starting consumption of item " + sku);
    	                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    	                } else {
    	                	Log.d(TAG, "Successfully purchased nonconsumable item " + sku);
    	                	CallbackPurchaseFinished(sku, true, purchase.getToken(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getDeveloperPayload());
    	                }
    	                }
    				}
    			};

    			// Called when consumption is complete
    			private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    			    // On success the item is provisioned with the purchase's token and order
    			    // details; on failure the error is shown and failure is reported. After
    			    // dispose no callback fires.
    			    public void onConsumeFinished(Purchase purchase, IabResult result) {
    			        synchronized (LOCK) {
    			        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result.getMessage());

    			        /* If the consumption was successful,
    			         * provision the corresponding content.
    			         */

    			        if (!mIsSetupSuccessful) {
    			            Log.e(TAG, "Cannot handle consumption.");
    			            return;
    			        }

    			        if (result.isSuccess()) {
    			            Log.d(TAG, "Consumption successful. Provisioning.");
    			            CallbackPurchaseFinished(sku, true, purchase.getToken(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getDeveloperPayload());
    			        }
    			        else {
    			            complain("Error while consuming: " + result.getMessage());
    			            CallbackPurchaseFinished(sku, false, null, null, 0, null);
    			        }
    			        }
    			    }
    			};

    			@Override
    			public void run() {
    				synchronized (LOCK) {
    				/* launchPurchaseFlow
    				 * Initiates the purchase of an item.
    				 * Once the purchase flow is finished, onIabPurchaseFinished is called.
    				 */
    				try {
						// Exceptions while starting the flow are printed and reported as a failed
						// purchase, so the native side still gets a result.
						mHelper.launchPurchaseFlow(activity, sku, REQUEST_CODE,
								mPurchaseFinishedListener, developerPayload);
					} catch (Exception e) {
						e.printStackTrace();
						CallbackPurchaseFinished(sku, false, null, null, 0, null);
					}
    				}
    			}
    		});
		}
    }
	
	/**
	 * Has no effect while no helper exists, and the setting is not kept for a helper created
	 * later.
	 */
	public void s3eAndroidBillingV3_enableDebugLogging(boolean enable)
	{
		synchronized (LOCK) {
			if (mHelper != null)
				mHelper.enableDebugLogging(enable);
		}
	}
	
	private String generateDeveloperPayload(String sku) {
		/*
		 * Developer payload is the configured prefix followed by the sku.
		 */

		return mDeveloperPayloadPrefix + sku;
	}

	/**
	 * With the skip option on, an empty payload passes; otherwise the payload must equal prefix
	 * plus the purchase's SKU exactly. Example with prefix "shop_" and SKU "gem": "shop_gem"
	 * passes, "shop_coin" fails, and "" fails unless skipping is on.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		
		/*
		 * Verify that the payload matches the one generated before launching
		 * purchase flow.
		 */
		boolean success = true;
		if (mSkipCheckIfPayloadIsEmpty && payload.length() == 0) {
			// Do nothing
		} else {
			success = payload.equals(generateDeveloperPayload(p.getSku()));
			if (!success) {
				Log.e(TAG, "Invalid payload");
			}
		}
		return success;
	}
	
    /**
     * Notifies that the activity is getting created.
     * @param bundle 
     */
    public static void onCreateActivity(Activity activity, Bundle bundle)
    {
    	// Does nothing until the constructor has created an instance.
    	synchronized (LOCK) {
	        if (instance != null) {
	        	Log.d(TAG, "onCreateActivity begin");
	            instance.onCreateActivityInternal(activity, bundle);
	            Log.d(TAG, "onCreateActivity end");
	    	}
    	}
    }

    /**
     * Creates the billing helper.
     * On activity recreation runs the init again with the stored parameters.
     * @param bundle 
     */
    private void onCreateActivityInternal(Activity activity, Bundle bundle)
    {
    	synchronized (LOCK) {
    	// The helper starts with an empty key; init supplies the real key through setPublicKey
    	// before setup.
    	mHelper = new IabHelper(activity, "");
	    	
        // A non-null bundle means the activity is being restored, so setup restarts with the
        // settings stored by the last init.
        if (bundle != null)
        {
            Log.d(TAG, "reinit");
        	this.s3eAndroidBillingV3_init(mAppPublicKey, mDeveloperPayloadPrefix, mSkipCheckIfPayloadIsEmpty);
        }
    	}
    }
    
    /**
     * Notifies about result from other activity that was started, or returns from current activity.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	synchronized (LOCK) {
			if (instance == null)
				return false;
			Log.d(TAG, "onActivityResult");
			return instance.onActivityResultInternal(requestCode, resultCode, data);
    	}
    }

    private boolean onActivityResultInternal(int requestCode, int resultCode, Intent data)
    {
    	synchronized (LOCK) {
    	// Other request codes return false to tell the caller the result was not handled here.
    	if (requestCode != REQUEST_CODE) {
			return false;
		}
    	
    	// A result with this request code is claimed even before setup is done, but the helper
    	// never sees it.
    	if (!mIsSetupSuccessful) {
			return true;
		}
    	
		// Returns whatever the helper reports; the purchase outcome itself arrives through
		// mPurchaseFinishedListener.
		boolean handled = mHelper.handleActivityResult(requestCode, resultCode, data);
        if (handled)
		{
        	Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
        return handled;
    	}
    }
    
    /**
     * Notifies that the activity is getting destroyed.
     */
    public static void onDestroyActivity(Activity activity)
    {
    	// The helper is always disposed, but the instance is cleared only when the activity is
    	// finishing. On recreation the instance survives and onCreateActivity builds a new helper
    	// for it.
    	synchronized (LOCK) {
	        if (instance != null) 
	        {
	        	Log.d(TAG, "onDestroyActivity begin");
	        	instance.dispose();
	            if (activity.isFinishing())
	                instance = null;
	            Log.d(TAG, "onDestroyActivity end");
	        }
    	}
    }
    
    /** Release resources */
    private void dispose()
    {
    	synchronized (LOCK) {
    		Log.d(TAG, "dispose begin");
    		if (mHelper != null)
	        {
	        	Log.d(TAG, "dispose, destroying helper");
	        	mHelper.dispose();
	        	mHelper = null;
	        	// Resetting the flag makes pending listeners and runnables drop their results, and
	        	// makes launchPurchaseFlow report failure until setup succeeds again.
	        	mIsSetupSuccessful = false;
	        }
	    	Log.d(TAG, "dispose end");
	    }
    }
    
	private void complain(String message) {
        Log.e(TAG, "Error: " + message);
        // Every error is both logged and shown to the user in a dialog.
        alert(message);
    }
	
	private void alert(final String message) {
		final Activity activity = LoaderActivity.m_Activity;
		// Dialog creation is posted to the UI thread because Android dialogs must be built and
		// shown there, while complain is called from whatever thread invoked the public methods.
		activity.runOnUiThread(new Runnable()
		{
		    @Override 
		    public void run()
		    {
				AlertDialog.Builder bld = new AlertDialog.Builder(activity);
				bld.setMessage(message);
				bld.setNeutralButton("OK", null);
		        Log.d(TAG, "Showing alert dialog: " + message);
		        bld.create().show();
		    }
		});
    }
	
    /*
     * Native Callbacks
     */
    
	private native void CallbackItemDataReceived(String sku, String title, String description, String price, int priceAmountMicros, String priceCurrencyCode);
	/**
	 * Passes the purchase state unchanged, 1 or 2 from produceConsumables, so native code can tell
	 * the two apart.
	 */
	private native void CallbackItemRevoked(String sku, int purchaseState, String token, String orderId, long purchaseTime, String developerPayload);
	/**
	 * Single outcome callback: success carries the token, order id, purchase time and payload, and
	 * failure passes nulls and a zero time.
	 */
	private native void CallbackPurchaseFinished(String sku, boolean success, String token, String orderId, long purchaseTime, String developerPayload);
}
