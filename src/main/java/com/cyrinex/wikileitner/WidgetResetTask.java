/*
 * Sends, from a background thread, a reset broadcast addressed explicitly to each widget provider
 * class, so only those two receivers get it.
 */
package com.cyrinex.wikileitner;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.fensara.dev.widget.Leitner_WidgetProvider;
import com.fensara.dev.widget.Leitner_WidgetProvider1;

/**
 * Has both widgets redraw in their stored view mode.
 */
final class WidgetResetTask extends AsyncTask<Void, Void, Void> {
	final Activity activity;

	WidgetResetTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The action string is the same one the midnight alarm in App sends for its daily reset.
		activity.sendBroadcast(new Intent(activity, Leitner_WidgetProvider.class).setAction("com.fensara.dev.widget.WidgetReset"));
		activity.sendBroadcast(new Intent(activity, Leitner_WidgetProvider1.class).setAction("com.fensara.dev.widget.WidgetReset"));
		return null;
	}
}
