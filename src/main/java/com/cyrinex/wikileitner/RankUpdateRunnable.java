/*
 * Rewrites the rank of every Entities row, by _id when cardsOrder is 0 and at random otherwise.
 * App.database must be open. It then flags a pending widget reset and dismisses the progress
 * dialog on the UI thread.
 */
package com.cyrinex.wikileitner;

import android.app.ProgressDialog;

final class RankUpdateRunnable implements Runnable {
	final SettingsActivity activity;
	final ProgressDialog dialog;

	RankUpdateRunnable(SettingsActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		if (activity.cardsOrder == 0)
			App.database.execSQL("update Entities set rank = _id");
		else
			App.database.execSQL("update Entities set rank = random()");

		activity.widgetResetPending = true;
		activity.runOnUiThread(new DismissProgressRunnable(this));
	}
}
