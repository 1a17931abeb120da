package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing (not reachable here). */
public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
