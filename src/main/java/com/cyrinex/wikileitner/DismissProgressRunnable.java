package com.cyrinex.wikileitner;

/**
 * Closes the progress dialog held by the RankUpdateRunnable that posts it through runOnUiThread.
 */
final class DismissProgressRunnable implements Runnable {
	final RankUpdateRunnable parent;

	DismissProgressRunnable(RankUpdateRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.dialog.dismiss();
	}
}
