package com.fusepowered.util;

/**
 * Stand-in for the Fuse SDK's callback (com.fusepowered): the calls that s3eFuse receives.
 */
public abstract class FuseAdCallback
{
	public abstract void callback();
	public abstract void sessionStartReceived();
	public abstract void gameConfigurationReceived();
	public abstract void sessionLoginError(FuseLoginError error);
	public abstract void timeUpdated(int time);
	public abstract void accountLoginComplete(int type, String accountId);
	public abstract void notificationAction(String action);
	public abstract void incentiveActionCompletedStatus(String status);
	public abstract void rewardRedeemed(int amount, int currency, String name, String message);
	public abstract void adAvailabilityResponse(int available, int error);
	public abstract void adClicked();
	public abstract void adWillClose();
	public abstract void adDisplayed();
}
