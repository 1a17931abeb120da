package com.android.billingclient.api;

/** Stand-in for Play Billing (not reachable here). */
public class BillingFlowParams {
	SkuDetails skuDetails;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		/**
		 * Ignored in this stub.
		 */
		public Builder setObfuscatedAccountId(String accountId) {
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
