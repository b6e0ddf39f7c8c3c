package com.cyrinex.wikileitner;

/**
 * Asks the store whether gold is owned; if not, every setting and the gold token are cleared.
 */
final class GoldStatusRunnable implements Runnable {
	final SettingsActivity activity;

	GoldStatusRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!activity.licenseChecker.c("gold"))
			SettingsActivity.resetPreferences(activity);
	}
}
