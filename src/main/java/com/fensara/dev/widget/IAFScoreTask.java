package com.fensara.dev.widget;

/**
 * Redraws the widget so its IAF prompt shows; it stays until one of its buttons is tapped.
 */
final class IAFScoreTask implements Runnable {
	final Leitner_WidgetProvider1 provider;

	IAFScoreTask(Leitner_WidgetProvider1 provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		provider.refreshWidget();
	}
}
