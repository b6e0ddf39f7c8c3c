package com.fensara.dev.widget;

/**
 * Redraws the widget so its IAF prompt shows; it stays until one of its buttons is tapped.
 */
final class IafScoreDialogTask implements Runnable {
	final Leitner_WidgetProvider provider;

	IafScoreDialogTask(Leitner_WidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		provider.updateWidget();
	}
}
