package com.cyrinex.wikileitner;

import android.content.DialogInterface;

/**
 * Dismisses the dialog first, then calls setToggleState with the activity's help image view.
 */
final class SettingsToggleClickListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	SettingsToggleClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setToggleState(activity.helpImageView);
	}
}
