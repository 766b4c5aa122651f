/*
 * Turns buy-product messages into PaymentModule.onBuyProduct calls on the handler's thread,
 * passing the key string from msg.obj. Other message codes are ignored.
 */
package com.qualelio.molevillage;

import android.os.Handler;
import android.os.Message;

class PaymentHandler extends Handler
{
	public static final int HANDLER_BUY_PRODUCT = 1;
	
	private PaymentModule paymentModule;
	
	public PaymentHandler(PaymentModule paymentModule)
	{
		this.paymentModule = paymentModule;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case HANDLER_BUY_PRODUCT:
				paymentModule.onBuyProduct((String)msg.obj);
				break;
		}
	}
	
}
