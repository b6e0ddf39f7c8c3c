package com.cyrinex.wikileitner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fensara.dev.widget.Leitner_WidgetProvider;
import com.fensara.dev.widget.Leitner_WidgetProvider1;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The host's part in tests: a fresh process for each test, background work run to its end, and
 * widgets placed on the home screen.
 */
public final class Host {
	static PausedExecutorService executor;

	/** Clears the statics a new process would not have, and gives the app its context. */
	public static Application newProcess() throws Exception {
		for (Class<?> type : new Class<?>[]{App.class, SettingsActivity.class, Leitner_WidgetProvider.class, Leitner_WidgetProvider1.class})
			for (Field field : type.getDeclaredFields())
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					Class<?> t = field.getType();
					field.set(null, t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null);
				}
		util.d.b(false);
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Application app = RuntimeEnvironment.getApplication();
		App.init(app);
		return app;
	}

	/** Runs queued background tasks and main-thread work until none is left. */
	public static void settle() {
		do {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.hasQueuedTasks());
	}

	/** Places a widget of the provider and sends it APPWIDGET_UPDATE, as the home screen does. */
	public static View placeWidget(Class<? extends android.content.BroadcastReceiver> provider, int id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = new ComponentName(app, provider);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, component);
		// Delivered to this provider alone: Robolectric would hand it to every receiver of the action.
		provider.newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		settle();
		return widget(id);
	}

	/** Opens the settings screen and lets its database load. */
	public static SettingsActivity openSettings(Intent intent) {
		SettingsActivity activity = org.robolectric.Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** The visible view beneath root showing the text, as a person finds a button. */
	public static View findByText(View root, CharSequence text) {
		if (root instanceof android.widget.TextView && text.toString().equals(((android.widget.TextView) root).getText().toString()))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Sets a card's level and the day it entered that level, daysAgo days back. */
	public static void setLevel(int id, Integer level, int daysAgo) {
		App.database.execSQL("update Entities set CurrentLevel = ?, LevelEntranceDate = datetime('now', 'localtime', ?) where _id = ?",
				new Object[]{level, "-" + daysAgo + " days", id});
	}

	/** When the armed alarm that sends the action (null: the reminder, which has none) goes off. */
	public static long alarmAt(String action) {
		android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (alarm.operation != null && java.util.Objects.equals(action, shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm.getTriggerAtMs();
		return -1;
	}

	/** Installs the store app that serves the billing. */
	public static void installStore() {
		android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
		store.packageName = "com.farsitel.bazaar";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
	}

	/** Answers the store's purchase screen that the activity launched. */
	public static void storeAnswers(SettingsActivity activity) {
		Intent purchase;
		do
			purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
		while (!"ir.cafebazaar.pardakht.InAppBillingService.BUY".equals(purchase.getAction()));
		shadowOf(activity).receiveResult(purchase, android.app.Activity.RESULT_OK, new Intent());
		settle();
	}

	/** Buys gold through the settings screen, the store stand-in set to answer paid. */
	public static void buyGold() {
		installStore();
		util.d.b(true);
		SettingsActivity activity = openSettings(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
		activity.purchase(null);
		storeAnswers(activity);
	}

	/** A card's level; -1 for a new card. */
	public static int level(int id) {
		android.database.Cursor cursor = App.database.rawQuery("select ifnull(CurrentLevel, -1) from Entities where _id = ?", new String[]{String.valueOf(id)});
		cursor.moveToFirst();
		int level = cursor.getInt(0);
		cursor.close();
		return level;
	}

	/** What the widget shows now. */
	public static View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
	}
}
