package com.fusepowered.util;

/** Stand-in for the Fuse SDK's Google Play purchase record (com.fusepowered). */
public class VerifiedPurchase
{
	public final String purchaseState;
	public final String productId;
	public final String orderId;
	public final String notificationId;
	public final long purchaseTime;
	public final String signature;

	public VerifiedPurchase(String purchaseState, String productId, String orderId, String notificationId, long purchaseTime, String signature)
	{
		this.purchaseState = purchaseState;
		this.productId = productId;
		this.orderId = orderId;
		this.notificationId = notificationId;
		this.purchaseTime = purchaseTime;
		this.signature = signature;
	}
}
