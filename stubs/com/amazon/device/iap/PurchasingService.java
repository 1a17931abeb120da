package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing, which can't be reached here. It answers unpaid: a
 * purchase fails and nothing is owned, unless a test's own call to payNextPurchase lets the next
 * purchase succeed. Owned receipts live as long as the process.
 */
public class PurchasingService {
	private static PurchasingListener listener;
	private static final Map<String, Receipt> owned = new LinkedHashMap<>();
	private static boolean payNext = false;
	private static final Handler main = new Handler(Looper.getMainLooper());

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getUserData() {
		main.post(() -> listener.onUserDataResponse(new UserDataResponse()));
	}

	/**
	 * reset is ignored, so every owned receipt comes back on each call. With reset false, Amazon
	 * sends only the changes since the last call.
	 */
	public static void getPurchaseUpdates(boolean reset) {
		ArrayList<Receipt> receipts = new ArrayList<>(owned.values());
		main.post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(receipts)));
	}

	public static void getProductData(Set<String> skus) {
		Map<String, Product> products = new HashMap<>();
		for (String sku : skus) {
			products.put(sku, new Product(sku, "$0.99"));
		}
		main.post(() -> listener.onProductDataResponse(new ProductDataResponse(products)));
	}

	public static void purchase(String sku) {
		Receipt receipt = null;
		if (payNext) {
			payNext = false;
			receipt = new Receipt(sku, UUID.randomUUID().toString());
			owned.put(sku, receipt);
		}
		PurchaseResponse response = new PurchaseResponse(receipt == null ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
		main.post(() -> listener.onPurchaseResponse(response));
	}

	/** Fulfilment is recorded by Amazon's servers; an owned entitlement stays owned. */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
	}
}
