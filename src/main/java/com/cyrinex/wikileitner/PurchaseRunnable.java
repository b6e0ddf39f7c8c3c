package com.cyrinex.wikileitner;

import android.app.ProgressDialog;

/**
 * Launches the gold purchase; its result comes back through onActivityResult (request 123458).
 */
final class PurchaseRunnable implements Runnable {
	final SettingsActivity activity;
	final ProgressDialog dialog;

	PurchaseRunnable(SettingsActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.dismiss();
		activity.licenseChecker.a(activity, "gold", 123458, activity.licenseCallback);
	}
}
