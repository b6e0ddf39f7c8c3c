/*
 * Calls the settings activity's Leitner reset handler with a null view.
 */
package com.cyrinex.wikileitner;

final class ResetLeitnerRunnable implements Runnable {
	final SettingsActivity activity;

	ResetLeitnerRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Skipped while App.database is null, as when DatabaseLoadTask could not open it.
		if (App.database != null)
			activity.resetLeitnerClicked(null);
	}
}
