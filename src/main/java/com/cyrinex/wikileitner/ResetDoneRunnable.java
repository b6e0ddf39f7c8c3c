package com.cyrinex.wikileitner;

/**
 * After resetPreferences, the settings views show the defaults again.
 */
final class ResetDoneRunnable implements Runnable {
	final SettingsActivity activity;

	ResetDoneRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.initSettingsViews();
	}
}
