/*
 * Shows a fixed restore-failure message through MessageUtils on the application context.
 */
package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

final class RestoreErrorRunnable implements Runnable {
	@Override
	public final void run() {
		MessageUtils.showMessage(App.context, "خطا در بازنشانی اطلاعات", 5);
	}
}
