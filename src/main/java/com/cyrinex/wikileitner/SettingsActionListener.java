/*
 * Handles backup popup actions: 1 deletes, 2 writes and 3 restores. Each opens a cancelable
 * warning dialog whose OK button runs the action through ConfirmClickListener and whose cancel
 * button closes it.
 */
package com.cyrinex.wikileitner;

import android.app.AlertDialog;

import actionpopup.ActionPopup;
import actionpopup.OnActionItemClickListener;

import com.cyrinex.MessageUtils;

import ir.pmpdevs.widget3000.R;

@SuppressWarnings("deprecation")
final class SettingsActionListener implements OnActionItemClickListener {
	final SettingsActivity activity;

	SettingsActionListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(ActionPopup source, int option) {
		// When popup item 2 is disabled, a write skips the warning and goes straight to the
		// selected slot.
		if (option == 2 && !source.getActionItem(2).isEnabled())
			SettingsActivity.writeBackup(activity.backupSlotNames[activity.selectedSlot]);
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder
				.setTitle("هشدار")
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.ok), new ConfirmClickListener(this, option))
				.setNegativeButton(activity.getString(R.string.cancel), new CancelClickListener(this));

			// Any other option leaves the dialog without a message.
			switch (option) {
				case 1:
					builder.setMessage("پشتیبان انتخابی حذف خواهد شد. آیا هنوز برای این کار اطمینان دارید؟");
					break;
				case 2:
					builder.setMessage("پشتیبان جدید جایگزین پشتیبان قبلی خواهد شد. آیا هنوز برای این کار اطمینان دارید؟");
					break;
				case 3:
					builder.setMessage("وضعیت کنونی برنامه یادگیری لایتنر، حذف و اطلاعات پشتیبان جایگزین آن خواهد شد. آیا هنوز برای این کار اطمینان دارید؟");
					break;
			}

			AlertDialog dialog = builder.create();
			dialog.show();
			// Styling runs after show(), once the dialog's content view exists.
			MessageUtils.styleView(dialog.findViewById(android.R.id.content), 5);
		}
	}
}
