package com.android.billingclient.api;

/** Stand-in for Play Billing (not reachable here). */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
