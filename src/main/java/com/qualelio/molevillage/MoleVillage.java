/*
 * Hosts the engine's full-screen GL view and, in onCreate, wires the shared statics the engine's
 * Java side needs: system context, control and screenshot helpers, the payment module and the
 * statistics manager. Lifecycle methods pause and resume the GL view, open and close a statistics
 * session, and forward activity results to payment.
 */
package com.qualelio.molevillage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.qualelio.AnalyseMain.AnalyseManager;
import com.qualelio.AnalyseMain.MsgInfo;
import com.qualelio.android.pay.PaymentViewController;
import com.qualelio.android.pay.YeepayPayment;

import engine.EngineGLSurfaceView;

/**
 * The launcher: shows the engine's GL view and sets up the services the engine calls
 * (AndroidControl, PaymentModule, the statistics session).
 */
public class MoleVillage extends Activity {

	static {
		// The native library loads when the class is first used, before any engine view is
		// created.
		System.loadLibrary("molevillage");
	}

	private EngineGLSurfaceView glView;
	private String gameVersion = "";

	// AndroidControl.closeApp sends ExitApp
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemInfo.context = this;

		CustomRelativeLayout layout = new CustomRelativeLayout(this);
		glView = new EngineGLSurfaceView(this);
		layout.addView(glView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		new AndroidControl(this, layout, glView);
		Screenshot.glView = glView;

		// The static activity and view are assigned before getInstance, and initPayConfig runs
		// before the delegate is built from the instance's result handler.
		PaymentModule.activity = this;
		PaymentModule.glView = glView;
		PaymentModule payment = PaymentModule.getInstance();
		payment.initPayConfig();
		payment.payDelegate = new PaymentViewController(this, payment.resultHandler);

		new AnalyseManager(this);
		try {
			// If the package lookup fails, gameVersion stays empty and is still reported on
			// resume.
			gameVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		IntentFilter filter = new IntentFilter("ExitApp");
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, filter);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		AnalyseManager.instance.startSession(AndroidControl.getStringValue("app_name"), gameVersion,
				AndroidControl.getStringValue("channel_name"), MsgInfo.getUserId());
	}

	@Override
	protected void onPause() {
		// The session ends before the GL view pauses, the reverse of onResume's order.
		AnalyseManager.instance.endSession();
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; skipping it would leak the receiver.
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YeepayPayment.onActivityResult(requestCode, resultCode, data);
	}
}
