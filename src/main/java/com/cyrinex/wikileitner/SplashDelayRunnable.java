package com.cyrinex.wikileitner;

import android.content.Intent;

final class SplashDelayRunnable implements Runnable {
	final SplashActivity activity;

	SplashDelayRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// Blocks the calling thread for two seconds, so this must not run on the UI thread.
			Thread.sleep(2000);
			Intent i = new Intent(activity, com.cyrinex.wikileitner.SettingsActivity.class);
			activity.startActivity(i);
			// ensures that the Splash Screen is never shown again when the
			// user press the back button
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
