/*
 * Result codes numbered in sequence from SUCCESS (0) to NET_ERROR (4); QualelioPay sets SUCCESS,
 * FAILED and NET_ERROR.
 */
package com.qualelio.pay;

public class PayErrorCode {
	public static final int SUCCESS    		= 0;
	public static final int FAILED    		= SUCCESS + 1;
	public static final int CANCELED 		= FAILED + 1;
	public static final int ORDER_FAILED	= CANCELED + 1;
	public static final int NET_ERROR    	= ORDER_FAILED + 1;
}
