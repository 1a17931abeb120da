package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing (not reachable here). */
public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
