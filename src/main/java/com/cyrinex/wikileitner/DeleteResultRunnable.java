package com.cyrinex.wikileitner;

import com.cyrinex.MessageUtils;

/**
 * Reports whether a backup was deleted, through the application context.
 */
final class DeleteResultRunnable implements Runnable {
	final boolean deleted;

	DeleteResultRunnable(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public final void run() {
		MessageUtils.showMessage(App.context, deleted ? "پشتیبان با موفقیت حذف شد!" : "خطا در حذف پشتیبان", 5);
	}
}
