/*
 * Drives the settings screen through its views, sliders, dialogs and popups, then checks the
 * preferences, card levels, backup files and started activities that each action leaves behind.
 * Every test begins at Host.newProcess with the text-to-speech shadow reset. open() creates the
 * activity through Host.openSettings, which settles background work so the database is loaded
 * before any view is read. slide releases a seek bar through the screen's listener and waits a
 * second for delayed work. clickOk confirms the newest alert dialog and settles whatever it
 * starts.
 */
package com.cyrinex.wikileitner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrinex.MessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Calendar;

import ir.pmpdevs.widget3000.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	Application app;
	SettingsActivity activity;

	@Before
	public void setUp() throws Exception {
		app = Host.newProcess();
		ShadowTextToSpeech.reset();
	}

	void open() {
		activity = Host.openSettings(new Intent(app, SettingsActivity.class));
	}

	void slide(SeekBar seekBar, int progress, SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setProgress(progress);
		listener.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void clickOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	@Test
	public void panelIconsSwitchPanels() {
		open();
		activity.findViewById(R.id.statisticsImageView).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.statisticsLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settingsLayout).getVisibility());
		activity.findViewById(R.id.shareImageView).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shareLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.statisticsLayout).getVisibility());
	}

	@Test
	public void helpPageIsShown() {
		open();
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(activity.helpWebView).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", page.baseUrl);
		assertTrue(page.data.contains(MessageUtils.prepareText("نصب ویجت")));
		assertTrue(page.data.contains("text-align: justify;"));
	}

	@Test
	public void statisticsCountCardsPerLevelAfterOpeningTheDatabase() throws Exception {
		DatabaseLoadTask.openDatabase(app);
		Host.setLevel(1, 0, 0);
		Host.setLevel(2, 0, 0);
		Host.setLevel(3, 2, 0);
		Host.setLevel(4, 5, 0);
		// Clearing App.database makes the screen open the database itself. The counts then cover
		// 10 cards: three at levels 0 to 4 and one at level 5. Of those three, two are at level 0,
		// none at level 1 and one at level 2.
		App.database = null;
		open();
		assertNotNull(App.database);
		// The counts are shown with Persian digits.
		assertEquals("۳/۱۰", text(R.id.learningTextView));
		assertEquals("۱/۱۰", text(R.id.learnedTextView));
		assertEquals("۲/۳", text(R.id.firstLevelTextView));
		assertEquals("۰/۳", text(R.id.secondLevelTextView));
		assertEquals("۱/۳", text(R.id.thirdLevelTextView));
		// (0 + 0 + 2 + 5 - 6 + 10) / 6 / 10 = 18%
		assertEquals("۱۸%", text(R.id.totalStatusTextView));
	}

	@Test
	public void learningRateStopsAboveTheFirstNeedGold() {
		open();
		// Without gold, releasing at 74 shows the purchase panel, stores the free rate 5 and snaps
		// the slider back to 0. A release at 20 also lands on 0.
		slide(activity.learningRateSeekbar, 74, activity.sliderListener);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.learningRatePurchaseLayout).getVisibility());
		assertEquals(5, App.preferences.getInt("learningRate", 0));
		assertEquals(0, activity.learningRateSeekbar.getProgress());
		slide(activity.learningRateSeekbar, 20, activity.sliderListener);
		assertEquals(0, activity.learningRateSeekbar.getProgress());
	}

	@Test
	public void soundQualityPlaysCardFiveAndNeedsGoldForTheNaturalVoice() {
		open();
		// Releasing at 90 speaks card five's word as a sample. The top quality needs gold, so the
		// stored quality stays 0 and the slider returns to 0.
		slide(activity.soundQualitySeekbar, 90, activity.sliderListener);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("eager", shadowOf(tts).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.soundQualityPurchaseLayout).getVisibility());
		assertEquals(0, App.preferences.getInt("soundQuality", -1));
		assertEquals(0, activity.soundQualitySeekbar.getProgress());

		// At 60 the slider settles on 50 and stores quality 1, which needs no gold.
		slide(activity.soundQualitySeekbar, 60, activity.sliderListener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, App.preferences.getInt("soundQuality", -1));
		assertEquals(50, activity.soundQualitySeekbar.getProgress());
	}

	@Test
	public void learningMechanismToggles() {
		open();
		activity.findViewById(R.id.learningMechanismButton).performClick();
		assertEquals(1, App.preferences.getInt("learningMechanism", 0));
		assertEquals(MessageUtils.prepareText("سطح اول"), text(R.id.learningMechanismButton));
		activity.findViewById(R.id.learningMechanismButton).performClick();
		assertEquals(0, App.preferences.getInt("learningMechanism", 1));
	}

	@Test
	public void cardsOrderReranksTheCards() throws Exception {
		open();
		// Each press switches cardsOrder and re-ranks the cards. widgetResetPending shows that the
		// widgets will be reset when the screen is left.
		activity.findViewById(R.id.cardsOrderButton).performClick();
		waitForRanks(false);
		assertEquals(1, App.preferences.getInt("cardsOrder", 0));
		activity.findViewById(R.id.cardsOrderButton).performClick();
		waitForRanks(true);
		assertEquals(0, App.preferences.getInt("cardsOrder", 1));
		assertTrue(activity.widgetResetPending);
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about ten seconds), because Host.settle alone does not
	 * finish the re-ranking. byId asks that every one of the 10 cards has a Rank equal to its _id,
	 * and the latest dialog must also have closed.
	 */
	void waitForRanks(boolean byId) throws Exception {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			Host.settle();
			Cursor cursor = App.database.rawQuery("select count(*) from Entities where Rank = _id", null);
			cursor.moveToFirst();
			boolean ranked = cursor.getInt(0) == 10;
			cursor.close();
			if (ranked == byId && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing())
				return;
		}
		throw new AssertionError("cards not re-ranked");
	}

	@Test
	public void reminderDigitsNeedGold() {
		open();
		// Without gold, a digit tap leaves the hour's first digit at 2 and shows the purchase
		// panel. The on/off button still works.
		activity.findViewById(R.id.firstDigitTextView).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rememberPurchaseLayout).getVisibility());
		assertEquals("2", text(R.id.firstDigitTextView));
		activity.findViewById(R.id.notificationBtn).performClick();
		assertTrue(App.preferences.getBoolean("notificationEnabled", false));
	}

	@Test
	public void reminderDigitsCycleWithinATimeAndArmTheAlarmWithGold() {
		Host.buyGold();
		open();
		// Four taps bring the second digit back to 0, so under a first digit of 2 it cycles
		// through four values.
		activity.findViewById(R.id.secondDigitTextView).performClick();
		activity.findViewById(R.id.secondDigitTextView).performClick();
		activity.findViewById(R.id.secondDigitTextView).performClick();
		activity.findViewById(R.id.secondDigitTextView).performClick();
		assertEquals("0", text(R.id.secondDigitTextView));
		// Traced: the first digit goes 2, 0, 1, and seven second-digit taps make 17. One more
		// first-digit tap gives 2, and the 7, which is too large after a 2, is shown as 3, giving
		// 23.
		activity.findViewById(R.id.firstDigitTextView).performClick();
		activity.findViewById(R.id.firstDigitTextView).performClick();
		for (int i = 0; i < 7; i++)
			activity.findViewById(R.id.secondDigitTextView).performClick();
		activity.findViewById(R.id.firstDigitTextView).performClick();
		assertEquals("2", text(R.id.firstDigitTextView));
		assertEquals("3", text(R.id.secondDigitTextView));
		// Seven taps on the tens of minutes wrap past 5 to 1, and one tap makes the last digit 1,
		// which arms the reminder at 23:11.
		for (int i = 0; i < 7; i++)
			activity.findViewById(R.id.thirdDigitTextView).performClick();
		activity.findViewById(R.id.forthDigitTextView).performClick();
		assertEquals("1", text(R.id.thirdDigitTextView));
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(Host.alarmAt(null));
		assertEquals(23, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(11, alarm.get(Calendar.MINUTE));

		// Turning the reminder off also removes its alarm.
		activity.findViewById(R.id.notificationBtn).performClick();
		assertFalse(App.preferences.getBoolean("notificationEnabled", true));
		assertEquals(-1, Host.alarmAt(null));
	}

	@Test
	public void persianMeaningToggleResetsTheWidgetsOnLeaving() {
		open();
		activity.findViewById(R.id.persianMeanBtn).performClick();
		assertFalse(App.preferences.getBoolean("persianMeanEnabled", true));
		assertTrue(activity.widgetResetPending);
	}

	@Test
	public void autoBackupToggleIsStored() {
		open();
		activity.findViewById(R.id.autoBackupToggleBtn).performClick();
		assertFalse(App.preferences.getBoolean("autoBackup", true));
	}

	/**
	 * Taps the slot button, waits 300 ms for its popup to appear and returns the newest popup
	 * window.
	 */
	PopupWindow openSlot(int slotId) {
		activity.findViewById(slotId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void backupSlotWritesRestoresAndCleans() throws Exception {
		open();
		Host.setLevel(1, 3, 2);
		// The popup's children are: 0 the slot header, 1 write, 2 restore and 3 delete. Restore is
		// disabled while the slot is empty.
		PopupWindow popup = openSlot(R.id.slot1BackupBtn);
		LinearLayout content = (LinearLayout) popup.getContentView();
		assertEquals("خالی", ((TextView) content.getChildAt(0)).getText().toString());
		assertFalse(content.getChildAt(2).isEnabled());
		// An empty slot is written at once, with no confirmation.
		content.getChildAt(1).performClick();
		assertFalse(popup.isShowing());
		File backup = new File(Environment.getExternalStorageDirectory(), "wikiBackup/" + app.getPackageName() + "/slot1.csv");
		assertTrue(backup.exists());

		// Clears card 1 so the restore below has a level to bring back.
		Host.setLevel(1, null, 0);
		content = (LinearLayout) openSlot(R.id.slot1BackupBtn).getContentView();
		String header = ((TextView) content.getChildAt(0)).getText().toString();
		// The date is in the Persian calendar, the progress (3 - 9 + 10) / 60 = 6.67%.
		assertTrue(header, header.startsWith("14"));
		assertTrue(header, header.endsWith("6.67%"));
		content.getChildAt(2).performClick();
		clickOk();
		assertEquals(3, Host.level(1));

		content = (LinearLayout) openSlot(R.id.slot1BackupBtn).getContentView();
		content.getChildAt(3).performClick();
		clickOk();
		assertFalse(backup.exists());
		// The automatic slot's item at index 1, the one that wrote slot 1, is disabled.
		content = (LinearLayout) openSlot(R.id.autoBackupBtn).getContentView();
		assertFalse(content.getChildAt(1).isEnabled());
	}

	File writeCsv(String text) throws Exception {
		File file = new File(app.getCacheDir(), "backup.csv");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	@Test
	public void restoreRulesFollowTheHeaderLength() throws Exception {
		// As the assertions show, rows keyed 1001, 1003 and 1005 land on cards 1, 3 and 5. The
		// third header field carries the cards order.
		DatabaseLoadTask.openDatabase(app);
		Host.setLevel(2, 4, 0);
		// Three header fields: the cards order comes back, other levels stay, the rank is kept.
		assertTrue(SettingsActivity.restoreFromFile(writeCsv("\"1405-01-01\",\"10\",\"1\"\n\"1001\",\"2026-12-01 10:00:00\",\"3\",\"7\"\n")));
		assertEquals(3, Host.level(1));
		assertEquals(4, Host.level(2));
		assertEquals(1, App.preferences.getInt("cardsOrder", 0));
		// Two header fields (an older backup, no Rank): every level is cleared first, rank reset.
		assertTrue(SettingsActivity.restoreFromFile(writeCsv("\"1405-01-01\",\"10\"\n\"1003\",\"2026-12-01 10:00:00\",\"1\"\n")));
		assertEquals(-1, Host.level(1));
		assertEquals(-1, Host.level(2));
		assertEquals(1, Host.level(3));
		// After the two-field restore, card 3's Rank is back to 0.
		Cursor cursor = App.database.rawQuery("select Rank from Entities where _id = 3", null);
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(0));
		cursor.close();
		// An empty file changes nothing.
		assertFalse(SettingsActivity.restoreFromFile(writeCsv("")));
		assertEquals(1, Host.level(3));
	}

	@Test
	public void backupFileOpenedWithTheAppIsRestoredAfterConfirmation() throws Exception {
		File file = writeCsv("\"1405-01-01\",\"10\",\"0\"\n\"1005\",\"2026-12-01 10:00:00\",\"2\",\"5\"\n");
		activity = org.robolectric.Robolectric.buildActivity(SettingsActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), app, SettingsActivity.class)).setup().get();
		// Right after opening, the restore waits on the confirmation dialog, so the database is
		// still unopened.
		assertEquals(App.database, null);
		clickOk();
		assertEquals(2, Host.level(5));
	}

	@Test
	public void resetLeitnerClearsAllProgressAfterConfirmation() {
		open();
		Host.setLevel(1, 3, 0);
		App.preferences.edit().putInt("todayNewWordsCount", 4).commit();
		// Finds the reset button by its label, as a person would.
		Host.findByText(activity.getWindow().getDecorView(), "شروع دوباره یادگیری لایتنر").performClick();
		clickOk();
		// After confirmation, card 1 is new again, today's new-card count is removed and the
		// statistics read 0 of 10 learning.
		assertEquals(-1, Host.level(1));
		assertFalse(App.preferences.contains("todayNewWordsCount"));
		assertEquals("۰/۱۰", text(R.id.learningTextView));
	}

	@Test
	public void fullShareSlideSendsTheApkAndReturns() {
		open();
		SeekBar share = activity.findViewById(R.id.seekBarShare);
		// Drains whatever opening started, so the null check below sees only what the share slide
		// starts.
		shadowOf(activity).getNextStartedActivityForResult();
		// A release at 70 starts nothing and snaps back to 0. At 90 it opens a chooser around an
		// ACTION_SEND intent and stays at 100 until the chooser returns.
		slide(share, 70, activity.shareSliderListener);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(0, share.getProgress());
		slide(share, 90, activity.shareSliderListener);
		Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(100, share.getProgress());
		shadowOf(activity).receiveResult(chooser, 0, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, share.getProgress());
	}

	@Test
	public void firstRunAlertOpensHelpChecksSpeechAndArmsTheReminder() {
		open();
		// The first open shows an alert. Confirming it opens the help panel and starts the
		// speech-data check.
		clickOk();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.helpLayout).getVisibility());

		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// A passing check turns speech on.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		assertTrue(App.preferences.getBoolean("isTTSEnabled", false));

		// The first run also arms the reminder at the default time of 20:00.
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(Host.alarmAt(null));
		assertEquals(20, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, alarm.get(Calendar.MINUTE));
	}

	@Test
	public void cancelledSpeechCheckLeavesSpeechOff() {
		open();
		clickOk();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled check with no data leaves isTTSEnabled false.
		shadowOf(activity).receiveResult(check, Activity.RESULT_CANCELED, null);
		assertFalse(App.preferences.getBoolean("isTTSEnabled", false));
	}
}
