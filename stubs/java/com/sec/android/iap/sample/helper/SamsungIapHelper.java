package com.sec.android.iap.sample.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.sec.android.iap.sample.vo.InBoxVO;
import com.sec.android.iap.sample.vo.ItemVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Samsung's IAP sample helper, the client of Samsung's billing service, which no
 * registry serves. It is a store that answers unpaid: the catalogue, the items the user owns and
 * whether the next payment gets paid are set only by a test. The IAP package counts as installed
 * and valid. Answers come on the main looper. Only the members that s3eSamsungIAP calls.
 */
public class SamsungIapHelper
{
	public interface OnIapBindListener { void onBindIapFinished(int result); }
	public interface OnInitIapListener { void onInitIapFinished(boolean result); }
	public interface OnGetItemListListener { void onSucceedGetItemList(ArrayList<ItemVO> itemList); }
	public interface OnGetInboxListListener { void OnSucceedGetInboxList(ArrayList<InBoxVO> inboxList); }

	public static final int IAP_RESPONSE_RESULT_OK = 0;

	public static final Map<String, ItemVO> sCatalogue = new LinkedHashMap<String, ItemVO>();
	public static final List<ItemVO> sOwned = new ArrayList<ItemVO>();
	public static boolean sNextPaymentPaid = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private OnInitIapListener mOnInitIapListener;
	private OnGetItemListListener mOnGetItemListListener;
	private OnGetInboxListListener mOnGetInboxListListener;

	private SamsungIapHelper(Context context)
	{
		mContext = context;
	}

	/**
	 * Makes a new helper on each call and ignores mode, whereas Samsung's helper keeps one shared
	 * instance and uses mode to choose commercial or test purchases.
	 */
	public static SamsungIapHelper getInstance(Context context, int mode)
	{
		return new SamsungIapHelper(context);
	}

	public void setOnInitIapListener(OnInitIapListener listener) { mOnInitIapListener = listener; }
	public void setOnGetItemListListener(OnGetItemListListener listener) { mOnGetItemListListener = listener; }
	public void setOnGetInboxListListener(OnGetInboxListListener listener) { mOnGetInboxListListener = listener; }

	public boolean isInstalledIapPackage(Context context) { return true; }
	public boolean isValidIapPackage(Context context) { return true; }

	/**
	 * Empty here; Samsung's helper opens the store page to install the IAP package.
	 */
	public void installIapPackage(Fragment fragment)
	{
	}

	public void bindIapService(final OnIapBindListener listener)
	{
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBindIapFinished(IAP_RESPONSE_RESULT_OK);
			}
		});
	}

	public void safeInitIap(Fragment fragment)
	{
		mHandler.post(new Runnable() {
			public void run() {
				if (mOnInitIapListener != null) mOnInitIapListener.onInitIapFinished(true);
			}
		});
	}

	public void safeGetItemList(String itemGroupId, int startNum, int endNum, String itemType)
	{
		final ArrayList<ItemVO> items = page(new ArrayList<ItemVO>(sCatalogue.values()), startNum, endNum);
		mHandler.post(new Runnable() {
			public void run() {
				if (mOnGetItemListListener != null) mOnGetItemListListener.onSucceedGetItemList(items);
			}
		});
	}

	public void safeGetItemInboxTask(Fragment fragment, String itemGroupId, int startNum, int endNum, String startDate, String endDate)
	{
		final ArrayList<InBoxVO> inbox = new ArrayList<InBoxVO>();
		for (ItemVO item : page(sOwned, startNum, endNum)) {
			inbox.add(new InBoxVO(item));
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (mOnGetInboxListListener != null) mOnGetInboxListListener.OnSucceedGetInboxList(inbox);
			}
		});
	}

	/** The items from startNum to endNum, counted from 1. */
	private static ArrayList<ItemVO> page(List<ItemVO> items, int startNum, int endNum)
	{
		int to = Math.min(endNum, items.size());
		return new ArrayList<ItemVO>(items.subList(Math.min(startNum - 1, to), to));
	}

	public boolean startAccountActivity(Fragment fragment)
	{
		fragment.startActivityForResult(new Intent(mContext, AccountActivity.class), 2);
		return true;
	}

	public boolean startPurchase(Fragment fragment, int requestCode, String itemGroupId, String itemId)
	{
		fragment.startActivityForResult(new Intent(mContext, PaymentActivity.class)
				.putExtra("THIRD_PARTY_NAME", mContext.getPackageName()).putExtra("ITEM_GROUP_ID", itemGroupId).putExtra("ITEM_ID", itemId), requestCode);
		return true;
	}

	public void showIapDialog(Fragment fragment, String title, String message, final Runnable onClick)
	{
		new AlertDialog.Builder(fragment.getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onClick != null) onClick.run();
					}
				}).show();
	}

	public void stopRunningTask()
	{
	}

	/**
	 * Only drops the listeners; Samsung's helper also unbinds from the IAP service.
	 */
	public void dispose()
	{
		mOnInitIapListener = null;
		mOnGetItemListListener = null;
		mOnGetInboxListListener = null;
	}
}
