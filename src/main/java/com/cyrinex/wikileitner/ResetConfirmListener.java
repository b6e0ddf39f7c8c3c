package com.cyrinex.wikileitner;

import android.content.DialogInterface;

/**
 * Clears all learning progress: every card's level and entrance date, and today's new-card count.
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	ResetConfirmListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		App.database.execSQL("update Entities set LevelEntranceDate = null, CurrentLevel = null");
		App.preferences.edit().remove("todayNewWordsCount").remove("lastNewWordLearningDate").commit();
		activity.widgetResetPending = true;
		activity.refreshStatistics();
		dialog.dismiss();
	}
}
