package com.amazon.device.iap.model;

/** Stand-in for Amazon's in-app purchasing (not reachable here): a product and its price. */
public class Product {
	private final String sku;
	private final String price;

	public Product(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
