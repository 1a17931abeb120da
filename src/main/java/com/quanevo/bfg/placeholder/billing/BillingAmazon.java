/*
 * Implements Billing on Amazon's PurchasingService. Each successful, non-canceled receipt is
 * stored by SKU in m_Owned and reported to the engine as OK with its SKU. Product details reach
 * the engine as MSG_PRODUCT_DETAILS messages. consume and acknowledge look up the stored receipt
 * and notify fulfillment.
 */
package com.quanevo.bfg.placeholder.billing;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.quanevo.bfg.placeholder.GameActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Amazon's in-app purchasing: registers when the activity starts, restores owned purchases and
 * reports every purchase result through GameActivity.nativeCheckPurchase, with Play Billing's
 * response codes.
 */
public class BillingAmazon implements Billing, ActivityObserver, PurchasingListener {
	/**
	 * These values are Play Billing's response codes, so the engine reads Amazon results the same
	 * way as Google's; any status with no matching case becomes ERROR.
	 */
	private static final int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, ITEM_ALREADY_OWNED = 7, ERROR = 6;
	private final GameActivity m_Activity;
	/**
	 * Receipts by SKU, from both purchases and restored updates; a later receipt for the same SKU
	 * replaces the earlier one.
	 */
	private final Map<String, Receipt> m_Owned = new HashMap<>();

	public BillingAmazon(GameActivity activity) {
		m_Activity = activity;
	}

	@Override
	public void onStart() {
		// The listener is registered before the requests because their responses arrive through
		// it. getPurchaseUpdates(true) asks for the full purchase history, not only the changes
		// since the last call.
		PurchasingService.registerListener(m_Activity.getApplicationContext(), this);
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates(true);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		// A product query that did not succeed pushes nothing, so the engine gets no details for
		// that request.
		if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) return;
		for (Product product : response.getProductData().values()) {
			m_Activity.m_GameNativeMsgProcessor.pushMessage(MSG_PRODUCT_DETAILS, product.getSku(), product.getPrice());
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// Only SUCCESSFUL passes a SKU; every other status reports a code with null SKUs, and
		// FAILED is reported as USER_CANCELED (1).
		switch (response.getRequestStatus()) {
			case SUCCESSFUL:
				Receipt receipt = response.getReceipt();
				m_Owned.put(receipt.getSku(), receipt);
				m_Activity.nativeCheckPurchase(OK, new String[] { receipt.getSku() });
				break;
			case ALREADY_PURCHASED:
				m_Activity.nativeCheckPurchase(ITEM_ALREADY_OWNED, null);
				break;
			case NOT_SUPPORTED:
				m_Activity.nativeCheckPurchase(SERVICE_UNAVAILABLE, null);
				break;
			case FAILED:
				m_Activity.nativeCheckPurchase(USER_CANCELED, null);
				break;
			default:
				m_Activity.nativeCheckPurchase(ERROR, null);
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return;
		for (Receipt receipt : response.getReceipts()) {
			// Canceled receipts are skipped, so they are neither restored to m_Owned nor reported.
			if (receipt.isCanceled()) continue;
			m_Owned.put(receipt.getSku(), receipt);
			m_Activity.nativeCheckPurchase(OK, new String[] { receipt.getSku() });
		}
	}

	@Override
	public void purchase(String sku, String developerId) {
		PurchasingService.purchase(sku);
	}

	@Override
	public void consume(String sku) {
		// The receipt is removed, so the SKU is no longer owned and a second consume of it does
		// nothing.
		Receipt receipt = m_Owned.remove(sku);
		if (receipt != null) {
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		}
	}

	@Override
	public void acknowledge(String sku) {
		// Uses get, not remove, so the receipt stays owned; the call sends the same FULFILLED
		// notice that consume sends.
		Receipt receipt = m_Owned.get(sku);
		if (receipt != null) {
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		}
	}

	@Override
	public void requestDetails(String[] skus, String type) {
		// The SKUs go to Amazon as a set, so a SKU repeated in the array is requested once.
		PurchasingService.getProductData(new HashSet<>(Arrays.asList(skus)));
	}
}
