package com.fensara.dev.widget;

import com.cyrinex.wikileitner.App;

/**
 * Redraws the widget once DatabaseLoadTask has opened the database.
 */
final class DatabaseLoadedHandler implements Runnable {
	final Leitner_WidgetProvider provider;

	DatabaseLoadedHandler(Leitner_WidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		// A database that failed to open would start the loading again; nothing is redrawn then.
		if (App.database != null)
			provider.updateWidget();
	}
}
