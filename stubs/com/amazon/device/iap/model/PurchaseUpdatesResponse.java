package com.amazon.device.iap.model;

import java.util.List;

/** Stand-in for Amazon's in-app purchasing (not reachable here). */
public class PurchaseUpdatesResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final List<Receipt> receipts;

	public PurchaseUpdatesResponse(List<Receipt> receipts) {
		this.receipts = receipts;
	}

	/**
	 * Always SUCCESSFUL in this stub, unlike Amazon's.
	 */
	public RequestStatus getRequestStatus() {
		return RequestStatus.SUCCESSFUL;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}
}
