/*
 * Refreshes the activity's statistics, skipping the call while no database is open.
 */
package com.cyrinex.wikileitner;

final class ReloadRunnable implements Runnable {
	final SettingsActivity activity;

	ReloadRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (App.database != null)
			activity.refreshStatistics();
	}
}
