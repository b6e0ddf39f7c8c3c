/*
 * Shows a fixed restore-success message through MessageUtils on the application context.
 */
package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

final class RestoreSuccessRunnable implements Runnable {
	@Override
	public final void run() {
		MessageUtils.showMessage(App.context, "بازنشانی اطلاعات با موفقیت انجام شد!", 5);
	}
}
