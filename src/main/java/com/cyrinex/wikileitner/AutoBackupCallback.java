package com.cyrinex.wikileitner;

/**
 * Writes the "auto" backup once DatabaseLoadTask has opened the database.
 */
final class AutoBackupCallback implements Runnable {
	final AlarmReceiver receiver;

	AutoBackupCallback(AlarmReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (App.database != null)
			SettingsActivity.writeBackup("auto");
	}
}
