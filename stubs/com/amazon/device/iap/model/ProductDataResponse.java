package com.amazon.device.iap.model;

import java.util.Map;

/** Stand-in for Amazon's in-app purchasing (not reachable here). */
public class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final Map<String, Product> products;

	public ProductDataResponse(Map<String, Product> products) {
		this.products = products;
	}

	/**
	 * Always SUCCESSFUL in this stub, unlike Amazon's.
	 */
	public RequestStatus getRequestStatus() {
		return RequestStatus.SUCCESSFUL;
	}

	public Map<String, Product> getProductData() {
		return products;
	}
}
