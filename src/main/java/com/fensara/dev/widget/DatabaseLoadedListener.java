package com.fensara.dev.widget;

import com.cyrinex.wikileitner.App;

/**
 * Redraws the widget once DatabaseLoadTask has opened the database.
 */
final class DatabaseLoadedListener implements Runnable {
	final Leitner_WidgetProvider1 provider;

	DatabaseLoadedListener(Leitner_WidgetProvider1 provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		// A database that failed to open would start the loading again; nothing is redrawn then.
		if (App.database != null)
			provider.refreshWidget();
	}
}
