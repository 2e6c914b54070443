package com.amazon.inapp.purchasing;

/** Part of the Amazon in-app purchasing v1 stand-in (see PurchasingManager). */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	GetUserIdResponse(GetUserIdRequestStatus status, String userId)
	{
		mStatus = status;
		mUserId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() { return mStatus; }
	public String getUserId() { return mUserId; }

	public String toString() { return mStatus + " " + mUserId; }
}
