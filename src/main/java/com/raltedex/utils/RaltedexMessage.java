/*
 * Shows simple dialogs on the given activity: an alert whose single confirm button only closes it,
 * and a loading spinner.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

// 提示框与加载框
public class RaltedexMessage {
	private Activity activity;

	public RaltedexMessage(Activity activity) { this.activity = activity; }

	public void alert(String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	/**
	 * The caller keeps the returned dialog and must dismiss it when loading ends.
	 */
	public Dialog showLoading(String message) {
		return ProgressDialog.show(activity, null, message);
	}
}
