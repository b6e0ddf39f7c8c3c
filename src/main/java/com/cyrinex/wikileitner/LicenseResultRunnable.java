package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

/**
 * The billing set-up's result: once it is done the waiting action runs; a failure is reported.
 */
final class LicenseResultRunnable implements util.f {
	final SettingsActivity activity;
	final Runnable action;

	LicenseResultRunnable(SettingsActivity activity, Runnable action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void a(util.e result) {
		if (!result.c())
			MessageUtils.showMessage(activity, "خطا در ارتباط با کافه بازار: " + result.b(), 5);
		else if (action != null)
			action.run();
	}
}
