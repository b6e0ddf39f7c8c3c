package com.cyrinex.wikileitner;

import android.view.View;

/**
 * Calls show on the activity's backupPanel with the view given at construction.
 */
final class ShowViewRunnable implements Runnable {
	final SettingsActivity activity;
	final View view;

	ShowViewRunnable(SettingsActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		activity.backupPanel.show(view);
	}
}
