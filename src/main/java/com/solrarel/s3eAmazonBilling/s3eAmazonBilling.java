/*
 * Connects the Amazon in-app purchasing SDK to native code through a static instance and a
 * retained HelperFragment. The constructor publishes itself as sInstance, and
 * s3eAmazonBilling_init then adds the fragment. The fragment's onCreate registers the instance as
 * the purchasing observer, and its onResume requests the user id and item data for the stored
 * SKUs. Observer callbacks forward item data, purchases, entitlements and revocations to native
 * callbacks. A user id response starts paging through purchase updates from a saved offset.
 * Successful purchases are kept in a SharedPreferences list until native code confirms them with
 * s3eAmazonBilling_finishSuccessfulPayment, and onSdkAvailable replays and clears whatever is
 * still stored. LOCK guards this shared state.
 */
package com.solrarel.s3eAmazonBilling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class s3eAmazonBilling extends PurchasingObserver {

    private final static String TAG = "s3eAmazonBilling";

    /**
     * Serialises access to sInstance, mFragment, the fragment's fields and the stored SKU list
     * between the native-facing methods, the observer callbacks and the fragment lifecycle
     * methods.
     */
    private final static Object LOCK = new Object();

    /**
     * Only incremented and logged.
     */
    private static int sInitCounter = 0;
    private static s3eAmazonBilling sInstance = null;
    /**
     * Set by HelperFragment.onCreate and cleared in its onDestroy.
     * s3eAmazonBilling_initiatePurchaseRequest, s3eAmazonBilling_finishSuccessfulPayment and
     * onSdkAvailable dereference it without a null check, so they need the fragment to exist.
     */
    HelperFragment mFragment = null;

    /**
     * Stored list layout: key PREFS_SKUS_NUM holds a count n, and keys sku_0 to sku_(n-1) hold the
     * SKUs. PREFS_FILE is a file name and PREFS_SKUS_NUM a key inside it, even though both are
     * "skus".
     */
    private final static String PREFS_FILE = "skus";
    private final static String PREFS_SKUS_NUM = "skus";
    private final static String PREFS_SKU_KEY_PREFIX = "sku_";

    public s3eAmazonBilling() {
        // Needs LoaderActivity.m_Activity to be set already, because the superclass is given its
        // application context.
        super(LoaderActivity.m_Activity.getApplicationContext());
        Log.d(TAG, "s3eAmazonBilling() begin");
        synchronized(LOCK) {
            Log.d(TAG, "ctor begin sInitCounter=" + sInitCounter);
            sInstance = this;
            sInitCounter++;
            Log.d(TAG, "ctor end");
        }
        Log.d(TAG, "s3eAmazonBilling() end");
    }

    public void s3eAmazonBilling_init(final String[] skus) {
        Log.d(TAG, "s3eAmazonBilling_init, BUILD_ID 1.0.3 skus=" + skus);
        FragmentActivity activity = LoaderActivity.m_Activity;
        synchronized (LOCK) {
            // The transaction is committed asynchronously, so the fragment's onCreate, which
            // registers the observer, runs later. mSkus is assigned before the add so that
            // onResume requests item data for these SKUs.
            mFragment = new HelperFragment();
            mFragment.mSkus = skus;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.add(mFragment, null);
            t.commit();
        }
    }

    public void s3eAmazonBilling_initiatePurchaseRequest(final String sku) {
        Log.d(TAG, "s3eAmazonBilling_initiatePurchaseRequest sku: " + sku);
        // The request id returned by the SDK is mapped to the SKU so that onPurchaseResponse can
        // name the SKU even for a failed purchase.
        String requestId = PurchasingManager.initiatePurchaseRequest(sku);
        synchronized (LOCK) {
            mFragment.mRequestIdToSkuMap.put(requestId, sku);
        }
    }

    public void s3eAmazonBilling_finishSuccessfulPayment(final String sku) {
        Log.d(TAG, "s3eAmazonBilling_finishSuccessfulPayment sku: " + sku);
        synchronized (LOCK) {
            final SharedPreferences pref = mFragment.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final int skusNum = pref.getInt(PREFS_SKUS_NUM, 0);
            if (skusNum != 0) {
                List<String> skusList = new ArrayList<String>(skusNum);

                for (int i = 0; i < skusNum; i++) {
                    String skuKey = PREFS_SKU_KEY_PREFIX + Integer.toString(i);
                    String key = pref.getString(skuKey, null);
                    if (key != null) {
                        skusList.add(key);
                    }
                }

                // Removes only the first match and then rewrites the whole list compacted. For
                // example, stored [a,b,a] with sku a becomes count 2, sku_0=b, sku_1=a. clear()
                // drops old keys so no stale higher index survives. If the SKU is not stored,
                // nothing is written.
                if (skusList.remove(sku)) {
                    SharedPreferences.Editor editor = pref.edit().clear();
                    editor.putInt(PREFS_SKUS_NUM, skusList.size());
                    int index = 0;
                    for (String key : skusList) {
                        String skuKey = PREFS_SKU_KEY_PREFIX + Integer.toString(index);
                        editor.putString(skuKey, key);
                        index++;
                    }
                    editor.apply();
                    Log.d(TAG, "payment finished successfully");
                }
            }
        }
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        Log.d(TAG, "onSdkAvailable isSandboxMode: " + isSandboxMode);
        synchronized (LOCK) {
            final SharedPreferences pref = mFragment.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final int skusNum = pref.getInt(PREFS_SKUS_NUM, 0);
            // Each stored SKU is reported to native code as successful again. The whole file is
            // then cleared, so these SKUs are not replayed a second time even without a finish
            // call.
            if (skusNum > 0) {
                for (int i = 0; i < skusNum; i++) {
                    final String skuKey = PREFS_SKU_KEY_PREFIX + Integer.toString(i);
                    final String sku = pref.getString(skuKey, null);
                    if (sku != null) {
                        Log.d(TAG, "onSdkAvailable retrying sku " + sku);
                        CallbackPurchaseFinished(sku, true);
                    }
                }
                pref.edit().clear().apply();
            }
        }
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        Log.d(TAG, "onGetUserIdResponse, getUserIdResponse: " + getUserIdResponse);
        if (mFragment != null && mFragment.isAdded()) {
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                String userId = getUserIdResponse.getUserId();
                synchronized (LOCK) {
                    // A different user restarts from Offset.BEGINNING to fetch the full receipt
                    // history, while the same user continues from the saved offset.
                    if (!userId.equals(mFragment.mUserId)) {
                        Log.d(TAG, "onGetUserIdResponse, new user, " + userId);
                        mFragment.mUserId = userId;
                        mFragment.mOffset = Offset.BEGINNING;
                    }
                    PurchasingManager.initiatePurchaseUpdatesRequest(mFragment.mOffset);
                }
            } else {
                Log.w(TAG, "onGetUserIdResponse, failed to get user ID.");
            }
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.d(TAG, "onPurchaseUpdatesResponse purchaseUpdatesResponse: " + purchaseUpdatesResponse);
        if (mFragment != null && mFragment.isAdded()) {
            synchronized (LOCK) {
                // Responses for any user other than the current one are ignored entirely.
                if (purchaseUpdatesResponse.getUserId().equals(mFragment.mUserId)) {
                    Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
                    Set<String> entitledSkus = new HashSet<String>();
                    final PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();
                    switch (status) {
                        case SUCCESSFUL:
                            for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                                String sku = receipt.getSku();
                                switch (receipt.getItemType()) {
                                    // Only ENTITLED receipts are collected; consumable and
                                    // subscription receipts are skipped here.
                                    case CONSUMABLE:
                                        break;
                                    case SUBSCRIPTION:
                                        break;
                                    case ENTITLED:
                                        entitledSkus.add(sku);
                                        // A SKU that is both revoked and entitled in the same
                                        // response is reported only as entitled. This modifies the
                                        // set the response returned.
                                        if (revokedSkus.remove(sku)) {
                                            Log.d(TAG, "onPurchaseUpdatesResponse, removed sku " + sku + " from revoked list because sku is entitled");
                                        }
                                        break;
                                }
                            }
                            break;
                        case FAILED:
                            break;
                    }

                    for (final String sku : revokedSkus) {
                        Log.d(TAG, "Revoked sku:" + sku);
                        CallbackItemRevoked(sku);
                    }

                    for (final String sku : entitledSkus) {
                        Log.d(TAG, "Entitled sku: " + sku);
                        CallbackPurchaseFinished(sku, true);
                    }

                    // The offset is saved so that the next user id response resumes from it, and
                    // isMore requests the next page right away. Each page re-enters this method.
                    final Offset offset = purchaseUpdatesResponse.getOffset();
                    mFragment.mOffset = offset;
                    if (purchaseUpdatesResponse.isMore()) {
                        Log.d(TAG, "calling another initiatePurchaseUpdatesRequest with offset: "
                                + offset);
                        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                    }
                }
            }
        }
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        Log.d(TAG, "onItemDataResponse itemDataResponse: " + itemDataResponse);
        if (mFragment != null && mFragment.isAdded()) {
            final ItemDataResponse.ItemDataRequestStatus status = itemDataResponse.getItemDataRequestStatus();
            switch (status) {
                // There is no break, so this case falls through into SUCCESSFUL and the available
                // items are still reported after the unavailable ones are logged.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    for (final String sku : itemDataResponse.getUnavailableSkus()) {
                        Log.d(TAG, "Unavailable SKU:" + sku);
                    }
                case SUCCESSFUL:
                    final Map<String, Item> itemData = itemDataResponse.getItemData();
                    for (final String key : itemData.keySet()) {
                        final Item item = itemData.get(key);
                        Log.d(TAG, String.format(
                                "Item:%s %s sku:%s price:%s description:%s",
                                item.getTitle(),
                                item.getItemType(),
                                item.getSku(),
                                item.getPrice(),
                                item.getDescription()));

                        CallbackItemDataReceived(item.getSku(), item.getTitle(),
                                item.getDescription(), item.getPrice());
                    }
                    break;
                case FAILED:
                    Log.d(TAG, "ItemDataRequestStatus: FAILED");
                    break;
            }
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        synchronized (LOCK) {
            String sku = null;

            String requestId = purchaseResponse.getRequestId();
            if (mFragment != null) {
                // The mapping is removed whatever the status, so each request id is looked up
                // once.
                sku = mFragment.mRequestIdToSkuMap.get(requestId);
                mFragment.mRequestIdToSkuMap.remove(requestId);
            }
            Log.d(TAG, "onPurchaseResponse for sku " + sku + ": " + purchaseResponse);

            // save sku on success
            final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
            if (status.equals(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)) {
                // On success the SKU is taken from the receipt, which covers a request id with no
                // mapping. It is then appended at index n: for example, a count of 2 writes sku_2
                // and sets the count to 3.
                sku = purchaseResponse.getReceipt().getSku();
                SharedPreferences pref = LoaderActivity.m_Activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                int skusNum = pref.getInt(PREFS_SKUS_NUM, 0);
                editor.putInt(PREFS_SKUS_NUM, skusNum + 1);
                String key = PREFS_SKU_KEY_PREFIX + Integer.toString(skusNum);
                editor.putString(key, sku);
                editor.apply();
            }

            boolean success = false;
            switch (status) {
                case SUCCESSFUL:
                // ALREADY_ENTITLED counts as success but, unlike SUCCESSFUL, is not added to the
                // stored list.
                case ALREADY_ENTITLED:
                    success = true;
                    break;
                case FAILED:
                case INVALID_SKU:
                    success = false;
                    break;
            }

            // A non-successful response whose request id had no mapping leaves sku null, and
            // native code is not told.
            if (sku != null) {
                CallbackPurchaseFinished(sku, success);
            }
        }
    }

    /**
     * Native callbacks, all invoked from the observer methods of this class.
     */
    private native void CallbackItemDataReceived(String sku, String title,
            String description, String price);

    private native void CallbackPurchaseFinished(String sku, boolean success);

    private native void CallbackItemRevoked(String sku);


    /**
     * Retained fragment that registers the purchasing observer and keeps
     * the billing state across configuration changes.
     */
    public static class HelperFragment extends Fragment {

        // Identifier string to save mSkus to bundle
        private static final String STATE_SKUS = "mSkus";
        // Identifier string to save mUserId to bundle
        private static final String STATE_USER_ID = "mUserId";
        // Identifier string to save mOffset to bundle
        private static final String STATE_OFFSET = "mOffset";
        // Identifier string to save request ids to bundle
        private static final String STATE_REQUEST_IDS = "mRequestIds";
        // Identifier string to save request skus to bundle
        private static final String STATE_REQUEST_SKUS = "mRequestSkus";

        // Skus to request item data for
        private String[] mSkus = {};
        // Current user id
        private String mUserId = null;
        // Offset for receipt transaction history
        private Offset mOffset = Offset.BEGINNING;
        // Request id to sku map
        private Map<String, String> mRequestIdToSkuMap = new HashMap<String, String>();

        public HelperFragment() {
            Log.d(TAG, "HelperFragment()");
        }

        @Override
        public void onAttach(Activity activity) {
            Log.d(TAG, "onAttach " + activity);
            super.onAttach(activity);
            synchronized (LOCK) {
                if (sInstance == null) {
                    Log.w(TAG, "onAttach, removing old fragment");
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().remove(this).commit();
                }
            }
        }

        @Override
        public void onDetach() {
            Log.d(TAG, "onDetach");
            super.onDetach();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the fields across activity recreation. onCreate then
            // does not run again, so savedInstanceState is only non-null when the fragment itself
            // is re-created.
            setRetainInstance(true);
            synchronized (LOCK) {
                if (sInstance != null) {
                    Log.d(TAG, "onCreate begin " + savedInstanceState);
                    // Makes this fragment the billing object's current one and registers the
                    // observer. Without sInstance the fragment does nothing here.
                    sInstance.mFragment = this;
                    PurchasingManager.registerObserver(sInstance);

                    if (savedInstanceState != null) {
                        mSkus = savedInstanceState.getStringArray(STATE_SKUS);
                        mUserId = savedInstanceState.getString(STATE_USER_ID);
                        mOffset = Offset.fromString(savedInstanceState.getString(STATE_OFFSET));

                        String[] requestIds =
                                savedInstanceState.getStringArray(STATE_REQUEST_IDS);
                        String[] requestSkus =
                                savedInstanceState.getStringArray(STATE_REQUEST_SKUS);
                        // requestIds and requestSkus are parallel arrays of equal length, written
                        // in the same order by onSaveInstanceState.
                        for (int i = 0; i < requestIds.length; ++i) {
                            mRequestIdToSkuMap.put(requestIds[i], requestSkus[i]);
                        }
                    }
                    Log.d(TAG, "onCreate end");
                }
            }
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            Log.d(TAG, "onSaveInstanceState");
            super.onSaveInstanceState(outState);

            synchronized (LOCK) {
                outState.putStringArray(STATE_SKUS, mSkus);
                outState.putString(STATE_USER_ID, mUserId);
                outState.putString(STATE_OFFSET, mOffset.toString());

                // The map is flattened into two parallel arrays, one for keys and one for values,
                // which onCreate zips back together.
                String[] requestIds = new String[mRequestIdToSkuMap.size()];
                String[] requestSkus = new String[mRequestIdToSkuMap.size()];
                int i = 0;

                for (Map.Entry<String, String> entry : mRequestIdToSkuMap
                        .entrySet()) {
                    requestIds[i] = entry.getKey();
                    requestSkus[i] = entry.getValue();
                    ++i;
                }

                outState.putStringArray(STATE_REQUEST_IDS, requestIds);
                outState.putStringArray(STATE_REQUEST_SKUS, requestSkus);
            }
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy begin");
            synchronized (LOCK) {
                // With mFragment null, the observer callbacks that check it ignore their
                // responses, and onPurchaseResponse skips the request id lookup.
                if (sInstance != null) {
                    sInstance.mFragment = null;
                }
            }

            super.onDestroy();
            Log.d(TAG, "onDestroy end");
        }

        @Override
        public void onResume() {
            Log.d(TAG, "onResume begin");

            super.onResume();

            // Every resume requests the user id, which leads on to purchase updates, and item data
            // for mSkus. The HashSet drops duplicate SKUs.
            PurchasingManager.initiateGetUserIdRequest();

            HashSet<String> skus = new HashSet<String>(Arrays.asList(mSkus));
            Log.d(TAG, "initiateItemDataRequest skus: " + skus);
            PurchasingManager.initiateItemDataRequest(skus);
            Log.d(TAG, "onResume end");
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause");
            super.onPause();
        }
    }
}
