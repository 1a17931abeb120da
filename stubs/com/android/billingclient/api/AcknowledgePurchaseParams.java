package com.android.billingclient.api;

/** Stand-in for Play Billing (not reachable here). */
public class AcknowledgePurchaseParams {
	String token;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String token) {
			params.token = token;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return params;
		}
	}
}
