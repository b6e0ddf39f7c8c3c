package com.cyrinex;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.cyrinex.wikileitner.App;
import com.cyrinex.wikileitner.SettingsActivity;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sizes, bitmaps, statement binding, the device id and its keyed hash, and store checks.
 */
public final class DimensionUtils {
	/**
	 * dp to pixels.
	 */
	public static int toPixels(float dp) {
		return (int) (dp * App.context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Binds the string, or null for null.
	 */
	public static void bindValue(SQLiteStatement statement, int index, String value) {
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindString(index, value);
	}

	/**
	 * HMAC-SHA256 of the text under the key, in hex: the same on every call.
	 */
	public static String encode(String text, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/**
	 * An id stable for this device: its Android id, else its build fingerprint.
	 */
	public static Object getDeviceId() {
		String id = Settings.Secure.getString(App.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT;
	}

	/**
	 * A bitmap of the given size with the text drawn in that size, colour and alignment.
	 */
	public static Bitmap textToBitmap(String text, float textSize, int color, Paint.Align align, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTextAlign(align);
		float x = align == Paint.Align.LEFT ? 0 : align == Paint.Align.CENTER ? width / 2f : width;
		float y = (height - paint.ascent() - paint.descent()) / 2f;
		new Canvas(bitmap).drawText(text, x, y, paint);
		return bitmap;
	}

	/**
	 * Whether the IAF page can be reached: the device is online.
	 */
	public static boolean isIAFAvailable() {
		NetworkInfo network = ((ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Whether the store app that serves the billing is installed; if not, the user is told.
	 */
	public static boolean canPurchase(Activity activity) {
		if (((SettingsActivity) activity).isPackageInstalled("com.farsitel.bazaar"))
			return true;
		MessageUtils.showMessage(activity, "برای خرید، برنامه کافه بازار را نصب کنید!", 5);
		return false;
	}
}
