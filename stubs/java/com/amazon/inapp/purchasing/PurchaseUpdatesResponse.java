package com.amazon.inapp.purchasing;

import java.util.List;
import java.util.Set;

/** Part of the Amazon in-app purchasing v1 stand-in (see PurchasingManager). */
public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String mUserId;
	private final PurchaseUpdatesRequestStatus mStatus;
	private final List<Receipt> mReceipts;
	private final Set<String> mRevokedSkus;
	private final Offset mOffset;
	private final boolean mIsMore;

	PurchaseUpdatesResponse(String userId, PurchaseUpdatesRequestStatus status, List<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean isMore)
	{
		mUserId = userId;
		mStatus = status;
		mReceipts = receipts;
		mRevokedSkus = revokedSkus;
		mOffset = offset;
		mIsMore = isMore;
	}

	public String getUserId() { return mUserId; }
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return mStatus; }
	public List<Receipt> getReceipts() { return mReceipts; }
	public Set<String> getRevokedSkus() { return mRevokedSkus; }
	public Offset getOffset() { return mOffset; }
	public boolean isMore() { return mIsMore; }

	public String toString() { return mUserId + " " + mStatus + " " + mReceipts + " revoked " + mRevokedSkus + " offset " + mOffset + (mIsMore ? " more" : ""); }
}
