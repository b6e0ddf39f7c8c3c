/*
 * Scrolls the ScrollView just enough to show a band from the text view's top down to 135 units
 * below it, converted to pixels by DimensionUtils.
 */
package com.cyrinex.wikileitner;

import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrinex.DimensionUtils;

final class ScrollToViewRunnable implements Runnable {
	final SettingsActivity activity;
	final TextView textView;
	final ScrollView scrollView;

	ScrollToViewRunnable(SettingsActivity activity, TextView textView, ScrollView scrollView) {
		this.activity = activity;
		this.textView = textView;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		int bottom = textView.getTop() + DimensionUtils.toPixels(135.0f);
		if (scrollView.getScrollY() > textView.getTop())
			scrollView.smoothScrollTo(0, textView.getTop());
		else if (scrollView.getScrollY() + scrollView.getHeight() < bottom)
			scrollView.smoothScrollTo(0, bottom - scrollView.getHeight());
	}
}
