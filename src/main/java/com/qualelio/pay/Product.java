/*
 * Mutable bean with a get/set pair for id and for price. Until the setters run, id is null and
 * price is 0.0.
 */
package com.qualelio.pay;

public class Product {
	/**
	 * What a PayInterface is asked to sell: the IAP product id and its price.
	 */
	private String id;
	private double price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
