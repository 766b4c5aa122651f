/*
 * Builds one waiting dialog and keeps it in a static field, so each new instance replaces the
 * previous dialog.
 */
package com.qualelio.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 登录页共用的进度框
 */
public class CommonProgressDialog {
	public static ProgressDialog progressDialog;

	public CommonProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("请稍候...");
	}
}
