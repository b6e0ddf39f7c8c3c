package com.cyrinex;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Activity-wide set-up.
 */
public final class ActivityHelper {
	/**
	 * Keeps the activity in portrait, the orientation its slide images are laid out for.
	 */
	public static void setup(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
