package com.fensara.dev.widget;

/**
 * The encourage countdown: 5 down to 1 a second apart, redrawing each time, then the previous
 * view mode comes back.
 */
final class EncourageTask implements Runnable {
	final Leitner_WidgetProvider1 provider;

	EncourageTask(Leitner_WidgetProvider1 provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		try {
			for (int value = 5; value >= 1; value--) {
				Leitner_WidgetProvider1.countdown = value;
				provider.refreshWidget();
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Leitner_WidgetProvider1.viewMode = Leitner_WidgetProvider1.previousMode;
		provider.refreshWidget();
	}
}
