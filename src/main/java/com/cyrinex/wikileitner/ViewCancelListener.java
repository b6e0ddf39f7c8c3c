/*
 * A dialog button listener that cancels the dialog, which also fires any cancel listener set on
 * that dialog.
 */
package com.cyrinex.wikileitner;

import android.content.DialogInterface;

/**
 * Cancels the dialog, as CancelClickListener does.
 */
class ViewCancelListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	ViewCancelListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
