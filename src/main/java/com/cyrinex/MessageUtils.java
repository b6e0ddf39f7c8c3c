package com.cyrinex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.ArabicShaping;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinex.wikileitner.App;

import java.util.Locale;

/**
 * Persian text for display: letter shaping, Persian digits and dates, toasts and the app font.
 */
public final class MessageUtils {
	private static Typeface appFont;

	/**
	 * Shapes Persian and Arabic letters into their joined forms. The optional int is the
	 * ArabicShaping option set; letter shaping when none is given.
	 */
	public static String prepareText(String text, int... options) {
		if (text == null)
			return null;
		try {
			return new ArabicShaping(options.length > 0 ? options[0] : ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Western digits to Persian digits.
	 */
	public static String localizeDigits(String text) {
		StringBuilder result = new StringBuilder(text);
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (c >= '0' && c <= '9')
				result.setCharAt(i, (char) ('\u06F0' + c - '0'));
		}
		return result.toString();
	}

	/**
	 * The leading yyyy-MM-dd of a date-time string in the Persian calendar; the rest is kept.
	 */
	public static String localizeDate(String dateTime) {
		try {
			java.util.Calendar gregorian = java.util.Calendar.getInstance();
			gregorian.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateTime.substring(0, 10)));
			Calendar persian = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
			persian.setTimeInMillis(gregorian.getTimeInMillis());
			return String.format(Locale.ENGLISH, "%04d-%02d-%02d", persian.get(Calendar.YEAR), persian.get(Calendar.MONTH) + 1,
					persian.get(Calendar.DAY_OF_MONTH)) + dateTime.substring(10);
		} catch (Exception e) {
			return dateTime;
		}
	}

	public static void showMessage(Context context, String text) {
		showMessage(context, text, 5);
	}

	/**
	 * A toast with the text, shaped and in the app font, enlarged by sizeIncrease sp.
	 */
	public static void showMessage(Context context, String text, int sizeIncrease) {
		Toast toast = Toast.makeText(context, prepareText(text), Toast.LENGTH_LONG);
		if (toast.getView() != null)
			styleView(toast.getView(), sizeIncrease);
		toast.show();
	}

	/**
	 * Puts the app font on every TextView beneath the view and enlarges its text by sizeIncrease
	 * sp, since the app font draws smaller than the system one.
	 */
	public static void styleView(View view, int sizeIncrease) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (appFont == null)
				appFont = Typeface.createFromAsset(App.context.getAssets(), "fonts/AdobeArabic-Regular.ttf");
			textView.setTypeface(appFont);
			float sp = textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp + sizeIncrease);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				styleView(group.getChildAt(i), sizeIncrease);
		}
	}

	/**
	 * The app font on every TextView of the activity.
	 */
	public static void styleActivity(Activity activity) {
		styleView(activity.getWindow().getDecorView(), 0);
	}

	/**
	 * Whether the text is in Latin script: it holds no Persian or Arabic letter.
	 */
	public static boolean isLatin(String text) {
		for (int i = 0; i < text.length(); i++)
			if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.ARABIC)
				return false;
		return true;
	}
}
