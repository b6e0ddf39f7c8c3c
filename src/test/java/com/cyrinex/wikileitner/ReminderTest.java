/*
 * Checks the daily reminder and the nightly reset that AlarmReceiver handles, as well as the IAF
 * page and the card database; each test starts from Host.newProcess. Broadcasts are sent to the
 * receiver, and Host.settle runs the queued background and main-thread work before any
 * notification, widget text or alarm is read. Host.alarmAt finds an alarm by the action its
 * PendingIntent carries, with null standing for the reminder.
 */
package com.cyrinex.wikileitner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;

import com.fensara.dev.widget.Leitner_WidgetProvider;
import com.fensara.dev.widget.Leitner_WidgetProvider1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import ir.pmpdevs.widget3000.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.newProcess();
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void reminderNotifiesAndSwitchesBothWidgetsToLeitner() throws Exception {
		Host.placeWidget(Leitner_WidgetProvider.class, 1);
		Host.placeWidget(Leitner_WidgetProvider1.class, 2);
		// An AlarmReceiver intent with no action is the reminder going off.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		Host.settle();
		assertNotNull(shadowOf(notifications()).getNotification(1234));
		// 5 is the Leitner count, while normal mode shows 10, so both widgets have changed mode.
		assertEquals("5", ((TextView) Host.widget(1).findViewById(R.id.lesson_no)).getText().toString());
		assertEquals("5", ((TextView) Host.widget(2).findViewById(R.id.lesson_no)).getText().toString());
	}

	@Test
	public void noReminderAfterGradingInTheLastFiveMinutes() {
		// Four minutes ago falls inside the five-minute quiet window. The second broadcast, six
		// minutes after grading, falls outside it and does notify.
		App.preferences.edit().putString("lastLeitnerActivityDate", App.dateFormat.format(new Date(System.currentTimeMillis() - 4 * 60000))).commit();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		Host.settle();
		assertNull(shadowOf(notifications()).getNotification(1234));
		App.preferences.edit().putString("lastLeitnerActivityDate", App.dateFormat.format(new Date(System.currentTimeMillis() - 6 * 60000))).commit();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		Host.settle();
		assertNotNull(shadowOf(notifications()).getNotification(1234));
	}

	@Test
	public void bootArmsTheReminderAgainTomorrowWhenItsTimeHasPassed() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		// The reminder time is stored as four digits, for example 09:47 as 0, 9, 4 and 7. Setting
		// it to the current minute means today's time is no longer in the future.
		App.preferences.edit().putInt("firstDigit", hour / 10).putInt("secondDigit", hour % 10)
				.putInt("thirdDigit", minute / 10).putInt("forthDigit", minute % 10).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlarmReceiver.class));
		Host.settle();
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(Host.alarmAt(null));
		assertTrue(alarm.after(now));
		assertEquals(hour, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, alarm.get(Calendar.MINUTE));
		// Expects the next day of the year, wrapping on the last day: on day 365 of 365, 365 % 365
		// + 1 = 1.
		assertEquals((now.get(Calendar.DAY_OF_YEAR) % now.getActualMaximum(Calendar.DAY_OF_YEAR)) + 1, alarm.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void dailyResetWritesTheAutoBackupWhenItIsOn() throws Exception {
		Calendar midnight = Calendar.getInstance();
		// The reset alarm is already armed by Host.newProcess, since nothing else runs before this
		// read. It must fall at midnight within the next day.
		midnight.setTimeInMillis(Host.alarmAt("com.fensara.dev.widget.WidgetReset"));
		assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
		assertTrue(midnight.getTimeInMillis() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

		File auto = new File(Environment.getExternalStorageDirectory(), "wikiBackup/" + app.getPackageName() + "/auto.csv");
		App.preferences.edit().putBoolean("autoBackup", false).commit();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("com.fensara.dev.widget.WidgetReset"));
		Host.settle();
		assertFalse(auto.exists());
		App.preferences.edit().putBoolean("autoBackup", true).commit();
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("com.fensara.dev.widget.WidgetReset"));
		Host.settle();
		assertTrue(auto.exists());
	}

	@Test
	public void iafPageLoadsAndHasTheWidgetsRedraw() throws Exception {
		Host.placeWidget(Leitner_WidgetProvider.class, 1);
		// Reverses the ranks so that card 10 gets rank 1 and card 1 gets rank 10, which makes
		// journey the widget's first card.
		App.database.execSQL("update Entities set Rank = 11 - _id");
		IAFActivity activity = Robolectric.buildActivity(IAFActivity.class).setup().get();
		// Opening the page is enough to set IAFScoredBefore.
		assertTrue(App.preferences.getBoolean("IAFScoredBefore", false));
		assertEquals("http://www.iwmf.ir/app/love/YOUR_APP_ID", shadowOf(activity.webView).getLastLoadedUrl());
		Host.settle();
		assertEquals("journey", ((TextView) Host.widget(1).findViewById(R.id.front_word)).getText().toString());
	}

	@Test
	public void cardDatabaseIsCreatedOnceAndReopenedWithoutLoss() throws Exception {
		// The first open creates the database. The second open, after closing it and clearing
		// App.database, must reopen it and keep the 10 cards and card 5's level 2 rather than
		// recreate them.
		DatabaseLoadTask.openDatabase(app);
		Host.setLevel(5, 2, 0);
		App.database.close();
		App.database = null;
		DatabaseLoadTask.openDatabase(app);
		Cursor cursor = App.database.rawQuery("select count(*), sum(CurrentLevel) from Entities", null);
		cursor.moveToFirst();
		assertEquals(10, cursor.getInt(0));
		assertEquals(2, cursor.getInt(1));
		cursor.close();
	}
}
