package com.quanevo.bfg.placeholder.billing;

/**
 * The store's billing service. Purchase results go back through GameActivity.nativeCheckPurchase.
 */
public interface Billing {
	/** The message that carries a product's details to the engine: sku, then its price. */
	int MSG_PRODUCT_DETAILS = 6001;

	void purchase(String sku, String developerId);

	/**
	 * consume ends the app's hold on the purchase, while acknowledge keeps it.
	 */
	void consume(String sku);

	void acknowledge(String sku);

	/**
	 * type is passed to the store query where the store takes one.
	 */
	void requestDetails(String[] skus, String type);
}
