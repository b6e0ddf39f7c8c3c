/*
 * Dialog button listener that cancels its dialog on click, closing the warning without running any
 * backup action.
 */
package com.cyrinex.wikileitner;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final SettingsActionListener parent;

	CancelClickListener(SettingsActionListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
