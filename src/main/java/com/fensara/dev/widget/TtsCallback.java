/*
 * The flag is cleared before the redraw, which reads it; the utterance id is ignored, so a null id
 * works as well.
 */
package com.fensara.dev.widget;

import android.speech.tts.TextToSpeech;

/**
 * Speaking has ended: the play icon comes back.
 */
final class TtsCallback implements TextToSpeech.OnUtteranceCompletedListener {
	final Leitner_WidgetProvider provider;

	TtsCallback(Leitner_WidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void onUtteranceCompleted(String utteranceId) {
		Leitner_WidgetProvider.speaking = false;
		provider.updateWidget();
	}
}
