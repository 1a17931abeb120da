package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/** Stand-in for Play Billing (not reachable here): an owned product. */
public class Purchase {
	public static class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final String sku;
	private final String token;
	boolean acknowledged = false;

	Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public ArrayList<String> getSkus() {
		return new ArrayList<>(Collections.singletonList(sku));
	}

	public String getPurchaseToken() {
		return token;
	}

	/**
	 * Always PURCHASED; never pending here.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
