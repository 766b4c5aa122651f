/*
 * Stand-in for the Alipay app's pay service (bound by action com.alipay.android.app.IAlixPay).
 * Billing stand-in: it checks the order text and answers unpaid (resultStatus={6001}, the player
 * cancelled); only a test's own setPaid(true) makes it answer paid (9000).
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class AlixPayService extends Service {

	private static boolean sPaid = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	private final IAlixPay.Stub mBinder = new IAlixPay.Stub() {
		private IRemoteServiceCallback mCallback;

		@Override
		public String Pay(String info) throws RemoteException {
			String status;
			String memo;
			// Missing out_trade_no or total_fee gives 4001 here. Otherwise the answer is
			// immediate, with no payment screen such as the Alipay app shows.
			if (info == null || !info.contains("out_trade_no=\"") || !info.contains("total_fee=\"")) {
				status = "4001";
				memo = "数据格式不正确";
			} else if (sPaid) {
				status = "9000";
				memo = "";
			} else {
				status = "6001";
				memo = "用户取消支付";
			}
			if (mCallback != null) {
				mCallback.payEnd("9000".equals(status), info);
			}
			return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? info + "&success=\"true\"" : "") + "}";
		}

		@Override
		public void registerCallback(IRemoteServiceCallback callback) {
			mCallback = callback;
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback callback) {
			if (mCallback == callback) {
				mCallback = null;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
