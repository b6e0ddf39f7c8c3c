package com.fensara.dev.widget;

/**
 * Redraws the widget so its rating prompt shows; it stays until one of its buttons is tapped.
 */
final class ScoreTask implements Runnable {
	final Leitner_WidgetProvider1 provider;

	ScoreTask(Leitner_WidgetProvider1 provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		provider.refreshWidget();
	}
}
