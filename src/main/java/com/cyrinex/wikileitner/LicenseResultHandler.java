package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

/**
 * The purchase's result: paid unlocks gold, otherwise the user is told.
 */
final class LicenseResultHandler implements util.h {
	final SettingsActivity activity;

	LicenseResultHandler(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(util.e result) {
		if (result.c())
			SettingsActivity.activateGold(activity);
		else
			MessageUtils.showMessage(activity, "خرید نسخه طلایی انجام نشد", 5);
	}
}
