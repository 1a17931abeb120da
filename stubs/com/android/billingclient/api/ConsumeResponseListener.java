package com.android.billingclient.api;

/** Stand-in for Play Billing (not reachable here). */
public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult result, String purchaseToken);
}
