package com.cyrinex.wikileitner;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The application: the shared context, preferences and card database.
 */
public class App extends Application {
	public static Context context;
	public static SharedPreferences preferences;
	/**
	 * The open card database; null until DatabaseLoadTask opens it.
	 */
	public static SQLiteDatabase database;
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	@Override
	public void onCreate() {
		super.onCreate();
		init(this);

		// The daily reset at midnight: auto backup and both widgets reloaded (AlarmReceiver).
		// The same PendingIntent each time, so arming it again replaces the earlier one.
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DATE, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		Intent resetIntent = new Intent(this, AlarmReceiver.class).setAction("com.fensara.dev.widget.WidgetReset");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, resetIntent, 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Sets what is still unset.
	 */
	public static void init(Context appContext) {
		if (context == null)
			context = appContext.getApplicationContext();
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
