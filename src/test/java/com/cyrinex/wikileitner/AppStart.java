/*
 * Runs the launch path under Robolectric with native graphics, so views draw real pixels into the
 * PNGs; each step asserts the hand-over before the next activity is built by hand from the started
 * intent.
 */
package com.cyrinex.wikileitner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensara.dev.widget.Leitner_WidgetProvider;
import com.fensara.dev.widget.Leitner_WidgetProvider1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ir.pmpdevs.widget3000.R;

/**
 * Starts the app as Android does: the launcher intent opens the splash, whose hand-over opens the
 * settings; then one widget of each provider is placed. Prints what each shows and writes a
 * picture of each to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = Host.newProcess();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		show("splash", splash.getWindow().getDecorView(), 480, 800);

		// Polls up to 50 times at 100 ms, about five seconds, which covers the splash's two-second
		// hand-over; the loop stops as soon as the splash is finishing.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
			Host.settle();
		}
		// Robolectric records started activities instead of launching them, so the next intent is
		// read from the shadow and the activity is built by hand below.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		Host.settle();
		show("settings", settings.getWindow().getDecorView(), 480, 800);
		settings.findViewById(R.id.statisticsImageView).performClick();
		// Advances the main looper by one second so work posted after the click runs before the
		// statistics screen is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		show("statistics", settings.getWindow().getDecorView(), 480, 800);

		show("widget", Host.placeWidget(Leitner_WidgetProvider.class, 1), 500, 360);
		View widget1 = Host.placeWidget(Leitner_WidgetProvider1.class, 2);
		show("widget1", widget1, 640, 500);
		assertEquals("abandon", ((TextView) widget1.findViewById(R.id.front_word)).getText().toString());
	}

	static void show(String name, View view, int width, int height) throws Exception {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		System.out.println("== " + name + ":" + text);
		// Measures at exactly the given size and lays out at the origin, since a detached view has
		// no size until then and would draw nothing.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the target folder must exist or
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void collect(View view, StringBuilder text) {
		// Hidden and gone views are skipped with their whole subtree, so only visible text is
		// printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
