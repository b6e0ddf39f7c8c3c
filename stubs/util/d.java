package util;

import android.app.Activity;
import android.content.Intent;

/**
 * Billing stand-in for the store's in-app billing helper. No store is reached: it answers unpaid
 * and not owned. Only a test's own call to b(true) makes it answer owned, and paid for a purchase
 * that comes back RESULT_OK.
 */
public class d {
	private static boolean owned;

	private int requestCode = -1;
	private h purchaseListener;

	public d(String publicKey) {
	}

	/** Test hook: whether the stand-in answers paid and owned. */
	public static void b(boolean paid) {
		owned = paid;
	}

	/** Sets the helper up; the listener is told at once that the set-up succeeded. */
	public void a(f listener) {
		listener.a(new e(0, "Setup successful."));
	}

	/** Launches the purchase of the item; the result comes back through onActivityResult. */
	public void a(Activity activity, String sku, int requestCode, h listener) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		try {
			activity.startActivityForResult(new Intent("ir.cafebazaar.pardakht.InAppBillingService.BUY").putExtra("sku", sku), requestCode);
		} catch (Exception ex) {
			a(requestCode, Activity.RESULT_CANCELED, null);
		}
	}

	/** Hands on an activity result; true when it was the purchase's result. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		h listener = purchaseListener;
		purchaseListener = null;
		listener.a(owned && resultCode == Activity.RESULT_OK ? new e(0, "Success") : new e(1, "Not paid"));
		return true;
	}

	/** Whether the item is owned. */
	public boolean c(String sku) {
		return owned;
	}

	/** Disposes of the helper. */
	public void a() {
		purchaseListener = null;
	}
}
