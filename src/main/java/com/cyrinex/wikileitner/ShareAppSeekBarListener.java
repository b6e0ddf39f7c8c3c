/*
 * A slide-to-share control. When released, the bar bounces back to 0 unless it was dragged to at
 * least 80 percent of its range. In that case it springs to the end and opens a chooser that sends
 * the app's package file as a zip.
 */
package com.cyrinex.wikileitner;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.animation.BounceInterpolator;
import android.widget.SeekBar;

import com.cyrinex.MessageUtils;

import java.io.File;

final class ShareAppSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingsActivity activity;

	ShareAppSeekBarListener(SettingsActivity activity) {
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
		double interval = seekBar.getMax() * 0.8;
		// The floor is 0 or 1, so the target is 0 or max. With max 100, progress 79 gives floor
		// 0.9875 = 0, and progress 85 gives 1 and target 100.
		int targetProgress = (int) (Math.floor(seekBar.getProgress() / interval) * seekBar.getMax());

		final ObjectAnimator progressAnimation = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), targetProgress);
		progressAnimation.setInterpolator(new BounceInterpolator());
		progressAnimation.setDuration(500L);
		progressAnimation.start();

		if (targetProgress == seekBar.getMax()) {
			try {
				Intent intent = new Intent();

				// set up the action for the intent
				intent.setAction(android.content.Intent.ACTION_SEND);

				intent.setType("application/zip");

				// The stream is the getPackageCodePath file as a file URI. Any failure here shows
				// the error message instead.
				intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(activity.getPackageCodePath())));

				activity.startActivityForResult(Intent.createChooser(intent, MessageUtils.prepareText("ارسال برنامه با")), 1923);
			} catch (Exception ex) {
				MessageUtils.showMessage(activity, "خطا:\n" + ex.getMessage(), 5);
			}
		}
	}
}
