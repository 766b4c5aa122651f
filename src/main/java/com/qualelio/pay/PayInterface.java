/*
 * Single-method contract for starting the purchase of a Product.
 */
package com.qualelio.pay;

public interface PayInterface {
	void purchase(Product product);
}
