package com.amazon.device.iap.model;

/** Stand-in for Amazon's in-app purchasing (not reachable here). */
public enum FulfillmentResult {
	FULFILLED,
	UNAVAILABLE
}
