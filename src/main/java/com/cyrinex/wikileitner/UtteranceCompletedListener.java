/*
 * Carries the chosen quality, snapped progress and stop spacing from the seekbar listener. When
 * the sample utterance completes, it posts SoundQualityUpdateRunnable to the activity's UI thread,
 * where those values are applied.
 */
package com.cyrinex.wikileitner;

import android.speech.tts.TextToSpeech;

final class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
	final SettingsSeekBarListener parent;
	final int quality;
	final int progress;
	final double ratio;

	UtteranceCompletedListener(SettingsSeekBarListener parent, int quality, int progress, double ratio) {
		this.parent = parent;
		this.quality = quality;
		this.progress = progress;
		this.ratio = ratio;
	}

	@Override
	public final void onUtteranceCompleted(String utteranceId) {
		parent.activity.runOnUiThread(new SoundQualityUpdateRunnable(this));
	}
}
