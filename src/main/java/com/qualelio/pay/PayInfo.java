/*
 * Pairs qualelioUserId with thirdUserId for payment; the no-argument constructor leaves both null.
 */
package com.qualelio.pay;

public class PayInfo {
	public String qualelioUserId = null;
	public String thirdUserId = null;
	
	public PayInfo(){
		
	}
	
	public PayInfo(String qualelioUserId, String thirdUserId){
		this.qualelioUserId = qualelioUserId;
		this.thirdUserId = thirdUserId;
	}
}
