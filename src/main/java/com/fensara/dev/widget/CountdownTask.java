package com.fensara.dev.widget;

/**
 * The encourage countdown: 5 down to 1 a second apart, redrawing each time, then the previous
 * view mode comes back.
 */
final class CountdownTask implements Runnable {
	final Leitner_WidgetProvider provider;

	CountdownTask(Leitner_WidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		try {
			for (int value = 5; value >= 1; value--) {
				Leitner_WidgetProvider.countdownValue = value;
				provider.updateWidget();
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Leitner_WidgetProvider.viewMode = Leitner_WidgetProvider.previousViewMode;
		provider.updateWidget();
	}
}
