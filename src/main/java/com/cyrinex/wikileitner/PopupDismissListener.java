/*
 * When the popup is dismissed, unchecks the selected backup button if one is set, then clears the
 * reference.
 */
package com.cyrinex.wikileitner;

import android.widget.PopupWindow;

@SuppressWarnings("deprecation")
final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final SettingsActivity activity;

	PopupDismissListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss() {
		if (activity.selectedBackupButton != null)
			activity.selectedBackupButton.setChecked(false);
		activity.selectedBackupButton = null;
	}
}
