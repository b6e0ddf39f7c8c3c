package com.cyrinex.wikileitner;

/**
 * Cancels the reset confirmation.
 */
final class ResetCancelListener extends ViewCancelListener {
	ResetCancelListener(SettingsActivity activity) {
		super(activity);
	}
}
