/*
 * Scrolls just enough to show the whole view: a top above the viewport aligns the top, and a
 * bottom below it aligns the bottom. For example, scrollY 0, height 800 and bottom 1000 scroll to
 * 200.
 */
package com.cyrinex.wikileitner;

import android.view.View;
import android.widget.ScrollView;

final class ScrollIntoViewRunnable implements Runnable {
	final SettingsActivity activity;
	final ScrollView scrollView;
	final View view;

	ScrollIntoViewRunnable(SettingsActivity activity, ScrollView scrollView, View view) {
		this.activity = activity;
		this.scrollView = scrollView;
		this.view = view;
	}

	@Override
	public final void run() {
		if (scrollView.getScrollY() > view.getTop())
			scrollView.smoothScrollTo(0, view.getTop());
		else if (scrollView.getScrollY() + scrollView.getHeight() < view.getBottom())
			scrollView.smoothScrollTo(0, view.getBottom() - scrollView.getHeight());
	}
}
