/*
 * Handles three kinds of broadcast. A widget reset may first write an automatic backup, then
 * passes the reset on to both widget providers. Boot completion schedules the daily reminder alarm
 * from the stored time. Any other action counts as that alarm firing, because the alarm's intent
 * names this receiver and carries no action. When the alarm fires, it posts a notification,
 * switches the widgets to Leitner mode, resets them and plays a sound, unless Leitner activity was
 * recorded in the last five minutes.
 */
package com.cyrinex.wikileitner;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fensara.dev.widget.Leitner_WidgetProvider;
import com.fensara.dev.widget.Leitner_WidgetProvider1;
import com.fensara.dev.widget.ViewModes;
import com.cyrinex.MessageUtils;

import ir.pmpdevs.widget3000.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class AlarmReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.fensara.dev.widget.WidgetReset".equals(intent.getAction())) {
			// Auto backup is on when the preference is missing. With no open database the backup
			// runs through DatabaseLoadTask, otherwise it is written straight to the "auto" slot.
			if (App.preferences.getBoolean("autoBackup", true))
				if (App.database == null)
					new DatabaseLoadTask(App.context, new AutoBackupCallback(this), false).execute();
				else
					SettingsActivity.writeBackup("auto");

			// Each widget provider class gets its own explicit broadcast with the reset action, so
			// both widget kinds receive it.
			Intent widgetIntent = new Intent(context, Leitner_WidgetProvider.class);
			widgetIntent.setAction("com.fensara.dev.widget.WidgetReset");
			context.sendBroadcast(widgetIntent);

			Intent widgetIntent1 = new Intent(context, Leitner_WidgetProvider1.class);
			widgetIntent1.setAction("com.fensara.dev.widget.WidgetReset");
			context.sendBroadcast(widgetIntent1);
		} else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			if (App.preferences.getBoolean("notificationEnabled", true)) {
				Calendar calendar = Calendar.getInstance();
				// The reminder time is stored as four single digits. The defaults give 20:00, and
				// the digits 0, 7, 3, 0 give hour 7 and minute 30.
				int hour = App.preferences.getInt("firstDigit", 2) * 10 + App.preferences.getInt("secondDigit", 0);
				int minute = App.preferences.getInt("thirdDigit", 0) * 10 + App.preferences.getInt("forthDigit", 0);
				// If today's time has already passed, or equals the current minute, the first
				// alarm moves to tomorrow. For example, at 21:15 with a 20:00 setting it starts
				// the next day. Seconds keep their current values.
				if (hour < calendar.get(Calendar.HOUR_OF_DAY) || (hour == calendar.get(Calendar.HOUR_OF_DAY) && minute <= calendar.get(Calendar.MINUTE)))
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);

				Intent alarmIntent = new Intent(context, AlarmReceiver.class);
				// Scheduling again at a later boot, with an equal intent and request code 0,
				// replaces the earlier alarm in AlarmManager.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake the device, so the alarm is delivered at the next wake. It repeats
				// once a day.
				alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		} else {
			// With no stored last-activity date the check is skipped and the reminder goes out.
			if (App.preferences.contains("lastLeitnerActivityDate")) {
				try {
					Calendar calendar = Calendar.getInstance();
					// The cutoff is now minus five minutes. A stored date later than the cutoff
					// suppresses the reminder, so activity at 19:57 cancels a 20:00 alarm.
					calendar.add(Calendar.MINUTE, -5);
					Date date = App.dateFormat.parse(App.preferences.getString("lastLeitnerActivityDate", ""));
					Calendar calendar1 = Calendar.getInstance();
					calendar1.setTime(date);
					if (calendar1.after(calendar))
						return;
				} catch (ParseException e) {
					// A date that fails to parse is reported, and the reminder then goes ahead as
					// if no date were stored.
					MessageUtils.showMessage(context, "خطا: " + e.getMessage());
				}
			}

			PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification_icon, "یادآوری مرور کارتها", System.currentTimeMillis());
			notification.setLatestEventInfo(context, "ویجت 3000", "مرور کارتهای امروز فراموش نشود!", pending);
			// Auto-cancel removes the notification when it is tapped. The LED flashes magenta, on
			// for 500 ms and off for 2000 ms.
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = Color.MAGENTA;
			notification.ledOnMS = 500;
			notification.ledOffMS = 2000;

			// Because the id is fixed, a new reminder replaces one still shown instead of
			// stacking.
			notificationManager.notify(1234, notification);

			// The Leitner view mode is committed before the reset broadcasts below are sent.
			App.preferences.edit().putInt("viewMode", ViewModes.Leitner.getValue()).commit();

			Intent widgetIntent = new Intent(App.context, Leitner_WidgetProvider.class);
			widgetIntent.setAction("com.fensara.dev.widget.WidgetReset");
			App.context.sendBroadcast(widgetIntent);

			Intent widgetIntent1 = new Intent(App.context, Leitner_WidgetProvider1.class);
			widgetIntent1.setAction("com.fensara.dev.widget.WidgetReset");
			App.context.sendBroadcast(widgetIntent1);

			MediaPlayer player = null;
			try {
				// Plays only in normal ringer mode. The player is released when the sound ends. Any
				// failure to play is printed and ignored, and releases the player.
				if (((AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					player = new MediaPlayer();
					AssetFileDescriptor afd = App.context.getAssets().openFd("notice1.mp3");
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					player.prepare();
					player.setVolume(1f, 1f);
					player.setOnCompletionListener(MediaPlayer::release);
					player.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (player != null)
					player.release();
			}
		}
	}
}
