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
	public static View placeWidget(Class<?> provider, int id) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = new ComponentName(app, provider);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, component);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		settle();
		return widget(id);
	}

	/** What the widget shows now. */
	public static View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
	}
}
