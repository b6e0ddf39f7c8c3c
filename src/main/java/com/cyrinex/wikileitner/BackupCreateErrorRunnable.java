/*
 * Shows a fixed backup-failure message through MessageUtils on the application context.
 */
package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

final class BackupCreateErrorRunnable implements Runnable {
	@Override
	public final void run() {
		MessageUtils.showMessage(App.context, "خطا در تهیه پشتیبان", 5);
	}
}
