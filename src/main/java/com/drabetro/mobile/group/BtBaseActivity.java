/*
 * Gives a screen one loading dialog at a time. showLoading replaces any open dialog, hideLoading
 * closes it, and onDestroy closes it so the dialog does not outlive the screen.
 */
package com.drabetro.mobile.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.drabetro.mobile.util.DialogHelper;

/**
 * Base of the group screens: a loading dialog shown over the screen while its data loads.
 */
public class BtBaseActivity extends Activity {
	private Dialog loadingDialog;

	public void showLoading(String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Closes any earlier dialog first, so repeated calls replace the dialog instead of
		// stacking them.
		hideLoading();
		loadingDialog = DialogHelper.getInstance(this).createProgressDialog(msg);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setOnCancelListener(cancelListener);
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when the dialog was already closed, so a later hideLoading does nothing.
		loadingDialog = null;
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		super.onDestroy();
	}
}
