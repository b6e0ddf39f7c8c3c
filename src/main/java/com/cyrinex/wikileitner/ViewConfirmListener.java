package com.cyrinex.wikileitner;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;

/**
 * Restores from the backup file the app was opened with, opening the database first when it is
 * closed.
 */
final class ViewConfirmListener implements DialogInterface.OnClickListener, Runnable {
	final SettingsActivity activity;
	final Uri backupUri;

	ViewConfirmListener(SettingsActivity activity, Uri backupUri) {
		this.activity = activity;
		this.backupUri = backupUri;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (App.database == null)
			new DatabaseLoadTask(activity, this, true).execute();
		else
			run();
	}

	@Override
	public final void run() {
		if (App.database != null)
			SettingsActivity.restoreFromFile(new File(backupUri.getPath()));
	}
}
