/*
 * Packs the arguments of an activity result so that SettingsActivity.onActivityResult can be
 * called later with the same request code, result code and data.
 */
package com.cyrinex.wikileitner;

import android.content.Intent;

final class ActivityResultRunnable implements Runnable {
	final SettingsActivity activity;
	final int requestCode;
	final int resultCode;
	final Intent data;

	ActivityResultRunnable(SettingsActivity activity, int requestCode, int resultCode, Intent data) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public final void run() {
		activity.onActivityResult(requestCode, resultCode, data);
	}
}
