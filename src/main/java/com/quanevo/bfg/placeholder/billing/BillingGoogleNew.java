/*
 * Implements Billing with Play Billing's BillingClient. onStart connects, and a successful setup
 * restores owned in-app purchases through onPurchasesUpdated, the same path new purchases take.
 * That path stores each PURCHASED purchase by SKU and reports it to the engine. purchase looks up
 * the SKU's details and launches the billing flow, consume and acknowledge act on the stored
 * purchase token, and onDestroy ends the connection.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.quanevo.bfg.placeholder.GameActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play's billing: connects when the activity starts, restores owned purchases and reports
 * every purchase result through GameActivity.nativeCheckPurchase.
 */
public class BillingGoogleNew implements Billing, ActivityObserver, PurchasesUpdatedListener {
	private static final String TAG = "BillingGoogleNew";
	private final GameActivity m_Activity;
	private final BillingClient m_Client;
	private final Map<String, Purchase> m_Owned = new HashMap<>();

	public BillingGoogleNew(GameActivity activity) {
		m_Activity = activity;
		// Play Billing requires enablePendingPurchases before build(). Pending purchases then
		// arrive in onPurchasesUpdated, which skips them until their state is PURCHASED.
		m_Client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
	}

	@Override
	public void onStart() {
		// A client that is already connected is left alone, so a second onStart does not open
		// another connection.
		if (m_Client.isReady()) return;
		m_Client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// Purchases are restored only after a successful setup. A failed setup or a later
				// disconnection is only logged or ignored, and nothing reconnects here.
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					restore();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.w(TAG, "Billing service disconnected");
			}
		});
	}

	@Override
	public void onDestroy() {
		m_Client.endConnection();
	}

	private void restore() {
		// The query's callback has the same shape as a purchase update, so restored purchases go
		// through the same checks and reports as new ones.
		m_Client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> onPurchasesUpdated(result, purchases));
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		int code = result.getResponseCode();
		// A failed result reaches the engine as its raw Play Billing code with null SKUs, for
		// example 1 for a canceled purchase. An OK result with an empty list reports nothing.
		if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
			m_Activity.nativeCheckPurchase(code, null);
			return;
		}
		for (Purchase purchase : purchases) {
			// Purchases in PENDING or any other state are neither stored nor reported.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
			for (String sku : purchase.getSkus()) {
				m_Owned.put(sku, purchase);
			}
			// Sends one report per purchase; a purchase with several SKUs stores each of them
			// under the same Purchase and reports them together.
			m_Activity.nativeCheckPurchase(code, purchase.getSkus().toArray(new String[0]));
		}
	}

	@Override
	public void purchase(String sku, String developerId) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build();
		m_Client.querySkuDetailsAsync(params, (result, details) -> {
			// When the lookup fails or finds no product, its code goes to the engine as the
			// purchase result. For example, OK with an empty list reports 0 with null SKUs.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
				m_Activity.nativeCheckPurchase(result.getResponseCode(), null);
				return;
			}
			BillingFlowParams flow = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).setObfuscatedAccountId(developerId).build();
			m_Client.launchBillingFlow(m_Activity, flow);
		});
	}

	@Override
	public void consume(String sku) {
		// The purchase is removed before the async consume finishes, so the SKU counts as unowned
		// at once. An unknown SKU is ignored, and the consume result is only logged.
		Purchase purchase = m_Owned.remove(sku);
		if (purchase == null) return;
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		m_Client.consumeAsync(params, (result, token) -> Log.d(TAG, "Consumed " + sku + ": " + result.getResponseCode()));
	}

	@Override
	public void acknowledge(String sku) {
		Purchase purchase = m_Owned.get(sku);
		// Unknown SKUs and purchases already acknowledged are skipped; unlike consume, the
		// purchase stays in m_Owned.
		if (purchase == null || purchase.isAcknowledged()) return;
		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		m_Client.acknowledgePurchase(params, result -> Log.d(TAG, "Acknowledged " + sku + ": " + result.getResponseCode()));
	}

	@Override
	public void requestDetails(String[] skus, String type) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(type).build();
		m_Client.querySkuDetailsAsync(params, (result, details) -> {
			// Null details end the callback. Otherwise each product pushes one MSG_PRODUCT_DETAILS
			// message with its SKU and formatted price, which the engine receives on the next
			// processMessages.
			if (details == null) return;
			for (SkuDetails detail : details) {
				m_Activity.m_GameNativeMsgProcessor.pushMessage(MSG_PRODUCT_DETAILS, detail.getSku(), detail.getPrice());
			}
		});
	}
}
