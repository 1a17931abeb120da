package com.amazon.device.iap.model;

/** Stand-in for Amazon's in-app purchasing (not reachable here): an owned product. */
public class Receipt {
	private final String sku;
	private final String receiptId;

	public Receipt(String sku, String receiptId) {
		this.sku = sku;
		this.receiptId = receiptId;
	}

	public String getSku() {
		return sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	/**
	 * Never canceled in this stub.
	 */
	public boolean isCanceled() {
		return false;
	}
}
