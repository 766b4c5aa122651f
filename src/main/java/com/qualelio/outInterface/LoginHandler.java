package com.qualelio.outInterface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程上开始登录:消息0调用 LoginModule.startLogin()
 */
public class LoginHandler extends Handler {
	private LoginModule loginModule;

	public LoginHandler(LoginModule loginModule) {
		// Binding to the main looper lets code on any thread send to this handler. Messages with
		// any other what value are dropped without effect.
		super(Looper.getMainLooper());
		this.loginModule = loginModule;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			loginModule.startLogin();
		}
	}
}
