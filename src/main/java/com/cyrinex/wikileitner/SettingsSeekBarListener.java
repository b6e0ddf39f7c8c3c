/*
 * When the user lets go of the learning rate or sound quality seekbar, it snaps to the nearest
 * stop, spaced max/2 apart, and stores the matching preference. Learning-rate stops map to 5, 12
 * or 25. Without gold, the learning rate is forced back to stop 0 and a purchase prompt appears. A
 * sound quality stop is saved at once, then a sample card is spoken and UtteranceCompletedListener
 * finishes the update.
 */
package com.cyrinex.wikileitner;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.text.Html;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import com.cyrinex.MessageUtils;

import ir.pmpdevs.widget3000.R;

final class SettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingsActivity activity;

	SettingsSeekBarListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// max/2 uses integer division before widening to double. With max 100 the interval is 50,
		// so progress 70 rounds 1.4 to 1, giving target 50 and index 1.
		double interval = seekBar.getMax() / 2;
		int targetProgress = (int) (Math.round(seekBar.getProgress() / interval) * interval);
		int index = (int) (targetProgress / interval);

		if (seekBar == activity.learningRateSeekbar) {
			// Without gold, any stop above 0 reveals the purchase layout and falls back to stop 0.
			if (index > 0 && !SettingsActivity.isGoldUnlocked()) {
				SettingsActivity.reveal(activity, activity.findViewById(R.id.learningRatePurchaseLayout));
				index = targetProgress = 0;
			}

			// Every stop above 1 stores 25.
			if (index == 0)
				App.preferences.edit().putInt("learningRate", 5).commit();
			else if (index == 1)
				App.preferences.edit().putInt("learningRate", 12).commit();
			else
				App.preferences.edit().putInt("learningRate", 25).commit();

			activity.learningRateDescription.setText(Html.fromHtml(MessageUtils.prepareText(activity.learningRateTexts[index])));

			activity.widgetResetPending = true;
		} else if (seekBar == activity.soundQualitySeekbar) {
			App.preferences.edit().putInt("soundQuality", index).commit();

			activity.soundQualityDescription.setText(MessageUtils.prepareText(activity.soundQualityTexts[index]));

			if (App.database != null) {
				// Entity _id 5 is loaded once and cached. If the query does not return exactly one
				// row, soundSampleEntity stays null.
				if (activity.soundSampleEntity == null) {
					Cursor cursor = App.database.rawQuery("select * from Entities where _id=5", null);
					if (cursor.getCount() == 1) {
						cursor.moveToFirst();
						activity.soundSampleEntity = new Entity();
						EntityCursorBinder.bind(activity.soundSampleEntity, cursor);
					}
					cursor.close();
				}
				// The stop, target and interval travel with the listener, so the final gold check
				// runs after the sample finishes speaking.
				new EntitySpeaker(new UtteranceCompletedListener(this, index, targetProgress, interval)).speak(activity.soundSampleEntity, true);
			}
		}

		// The animation runs from the current progress to the snapped target, which is 0 for a
		// learning rate gated by gold.
		final ObjectAnimator progressAnimation = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), targetProgress);
		progressAnimation.setInterpolator(new DecelerateInterpolator(1.4f));
		progressAnimation.setDuration(300L);
		progressAnimation.start();
	}
}
