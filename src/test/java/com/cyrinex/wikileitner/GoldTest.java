/*
 * Exercises the gold purchase on the settings screen and from the widget, each test starting from
 * a fresh process state. Each test moves the learning-rate slider through slideLearningRate and
 * reads the stored rate, which shows whether gold is locked. Purchases go through Host, which
 * answers the store's BUY request. The paid test then starts new processes to check that the
 * stored goldToken is bound to the device's ANDROID_ID and that opening the settings screen can
 * clear it.
 */
package com.cyrinex.wikileitner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fensara.dev.widget.Leitner_WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ir.pmpdevs.widget3000.R;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {
	Application app;
	SettingsActivity activity;

	@Before
	public void setUp() throws Exception {
		app = Host.newProcess();
	}

	/**
	 * Releases the slider at progress and returns the learningRate preference, or 0 if it was
	 * never written. The one-second idle lets delayed main-thread work from the release run before
	 * the read.
	 */
	int slideLearningRate(int progress) {
		SeekBar seekBar = activity.learningRateSeekbar;
		seekBar.setProgress(progress);
		activity.sliderListener.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return App.preferences.getInt("learningRate", 0);
	}

	@Test
	public void unpaidPurchaseLeavesGoldLocked() {
		Host.installStore();
		activity = Host.openSettings(new Intent(app, SettingsActivity.class));
		slideLearningRate(74);
		View panel = activity.findViewById(R.id.learningRatePurchaseLayout);
		((ViewGroup) panel).getChildAt(0).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// Host.storeAnswers replies RESULT_OK with an empty Intent, so here gold must stay locked
		// even though the result code is OK.
		Host.storeAnswers(activity);
		assertFalse(SettingsActivity.isGoldUnlocked());
		assertFalse(App.preferences.contains("goldToken"));
		assertEquals(5, slideLearningRate(74));
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void purchaseWithoutTheStoreOnlyTellsTheUser() {
		activity = Host.openSettings(new Intent(app, SettingsActivity.class));
		// Drains anything started while opening, so the null check below sees only what purchase
		// starts.
		shadowOf(activity).getNextStartedActivityForResult();
		activity.purchase(null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(com.cyrinex.MessageUtils.prepareText("برای خرید، برنامه کافه بازار را نصب کنید!"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPurchaseFromTheWidgetUnlocksGoldUntilTheStoreSaysNotOwned() throws Exception {
		Host.installStore();
		util.d.b(true);
		Host.placeWidget(Leitner_WidgetProvider.class, 1).findViewById(R.id.purchaseLayout).performClick();
		Host.settle();
		Intent fromWidget = shadowOf(app).getNextStartedActivity();
		assertTrue(fromWidget.hasExtra("purchase"));
		activity = Host.openSettings(fromWidget);
		Host.storeAnswers(activity);
		assertTrue(App.preferences.contains("goldToken"));
		// With gold the same slider positions store higher rates: 74 gives 12 and 100 gives 25,
		// against 5 without gold.
		assertEquals(12, slideLearningRate(74));
		assertEquals(25, slideLearningRate(100));

		// Another device with the same stored token: locked.
		String token = App.preferences.getString("goldToken", null);
		Host.newProcess();
		// Changing ANDROID_ID alone locks gold again, so the stored token is checked against the
		// device's ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
		assertFalse(SettingsActivity.isGoldUnlocked());

		// This device, with the store answering not owned at start: everything is cleared.
		Host.newProcess();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertTrue(SettingsActivity.isGoldUnlocked());
		activity = Host.openSettings(new Intent(app, SettingsActivity.class));
		assertFalse(App.preferences.contains("goldToken"));
		assertFalse(SettingsActivity.isGoldUnlocked());
		assertEquals(0, activity.learningRateSeekbar.getProgress());
		assertEquals(token.length(), 64);
	}
}
