/*
 * Finishes a sound quality change on the UI thread once the sample has been spoken. Qualities
 * above 1 need gold. Without it, the purchase layout is revealed and quality falls back to the
 * stored preference, or to 0 if that is also above 1. The result is saved, its description shown,
 * and the seekbar animated to it.
 */
package com.cyrinex.wikileitner;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import com.cyrinex.MessageUtils;

import ir.pmpdevs.widget3000.R;

final class SoundQualityUpdateRunnable implements Runnable {
	final UtteranceCompletedListener parent;

	SoundQualityUpdateRunnable(UtteranceCompletedListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		int quality = parent.quality;
		int progress = parent.progress;
		if (quality > 1 && !SettingsActivity.isGoldUnlocked()) {
			SettingsActivity.reveal(parent.parent.activity, parent.parent.activity.findViewById(R.id.soundQualityPurchaseLayout));
			quality = App.preferences.getInt("soundQuality", 0);
			if (quality > 1)
				quality = 0;
			// Progress is rebuilt from the quality, so quality 1 with ratio 50 gives progress 50.
			progress = (int) (quality * parent.ratio);
		}

		App.preferences.edit().putInt("soundQuality", quality).commit();

		parent.parent.activity.soundQualityDescription.setText(MessageUtils.prepareText(parent.parent.activity.soundQualityTexts[quality]));

		final ObjectAnimator progressAnimation = ObjectAnimator.ofInt(parent.parent.activity.soundQualitySeekbar, "progress", parent.parent.activity.soundQualitySeekbar.getProgress(), progress);
		progressAnimation.setInterpolator(new DecelerateInterpolator(1.4f));
		progressAnimation.setDuration(300L);
		progressAnimation.start();
	}
}
