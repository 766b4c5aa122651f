/*
 * Carries a purchase outcome to native code: the order id, a status code and its error message.
 */
package com.qualelio.molevillage;

public class OrderResult {
	public OrderResult(String orderId, int result, String message){
		this.id = orderId;
		this.result = result;
		this.message = message;
	}

	public String id;
	public int result;
	public String message;
}
