package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

/**
 * Reports a successful backup through the application context.
 */
final class BackupCreateSuccessRunnable implements Runnable {
	@Override
	public final void run() {
		MessageUtils.showMessage(App.context, "پشتیبان گیری با موفقیت انجام شد!", 5);
	}
}
