package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Play Billing, which can't be reached here. It answers unpaid: a purchase is
 * cancelled by the player and nothing is owned, unless a test's own call to payNextPurchase
 * lets the next purchase succeed. Owned purchases live as long as the process.
 */
public class BillingClient {
	public static class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;
	}

	private static final Map<String, Purchase> owned = new LinkedHashMap<>();
	private static boolean payNext = false;

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Connects at once and always reports OK, and onBillingServiceDisconnected is never called.
	 * Calls also work without a connection, where Play Billing answers SERVICE_DISCONNECTED.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void endConnection() {
		ready = false;
	}

	/**
	 * type is ignored: owned purchases of every kind come back.
	 */
	public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
		List<Purchase> list = new ArrayList<>(owned.values());
		main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) {
			details.add(new SkuDetails(sku, "$0.99"));
		}
		main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (payNext) {
			payNext = false;
			Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
			owned.put(purchase.getPurchaseToken(), purchase);
			List<Purchase> list = new ArrayList<>();
			list.add(purchase);
			main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list));
		} else {
			main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		int code = owned.remove(params.token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.token));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		Purchase purchase = owned.get(params.token);
		if (purchase != null) purchase.acknowledged = true;
		int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
	}
}
