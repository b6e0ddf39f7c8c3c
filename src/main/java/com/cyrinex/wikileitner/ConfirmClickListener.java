/*
 * Positive-button handler for the backup warning dialog. Option 1 deletes, 2 writes and 3 restores
 * the backup in the slot that selectedSlot names at click time, not at construction.
 */
package com.cyrinex.wikileitner;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final SettingsActionListener parent;
	final int option;

	ConfirmClickListener(SettingsActionListener parent, int option) {
		this.parent = parent;
		this.option = option;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (option) {
			case 1:
				SettingsActivity.deleteBackup(parent.activity.backupSlotNames[parent.activity.selectedSlot]);
				break;
			case 2:
				SettingsActivity.writeBackup(parent.activity.backupSlotNames[parent.activity.selectedSlot]);
				break;
			case 3:
				SettingsActivity.restoreBackup(parent.activity.backupSlotNames[parent.activity.selectedSlot]);
				break;
		}
		// Any other option only dismisses the dialog.
		dialog.dismiss();
	}
}
