package com.fensara.dev.widget;

/**
 * Redraws the widget so its rating prompt shows; it stays until one of its buttons is tapped.
 */
final class ScoreDialogTask implements Runnable {
	final Leitner_WidgetProvider provider;

	ScoreDialogTask(Leitner_WidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		provider.updateWidget();
	}
}
