/*
 * Reapplies the card order by calling cardsOrderClicked with a null view, but only when a database
 * is open.
 */
package com.cyrinex.wikileitner;

final class CardsOrderRunnable implements Runnable {
	final SettingsActivity activity;

	CardsOrderRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (App.database != null)
			activity.cardsOrderClicked(null);
	}
}
