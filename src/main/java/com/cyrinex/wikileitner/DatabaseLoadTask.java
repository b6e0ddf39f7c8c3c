package com.cyrinex.wikileitner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.cyrinex.MessageUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Opens App.database, creating it from the asset entities.sql the first time, then runs the
 * given Runnable on the UI thread. With showProgress a progress dialog covers the activity
 * meanwhile.
 */
public class DatabaseLoadTask extends AsyncTask<Void, Void, Void> {
	final Context context;
	final Runnable onLoaded;
	final boolean showProgress;
	ProgressDialog progressDialog;

	public DatabaseLoadTask(Context context, Runnable onLoaded, boolean showProgress) {
		this.context = context;
		this.onLoaded = onLoaded;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && context instanceof Activity) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("لطفا کمی صبر کنید...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			MessageUtils.styleView(progressDialog.getWindow().getDecorView(), 10);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			openDatabase(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (onLoaded != null)
			onLoaded.run();
	}

	/**
	 * Opens the database in the app's databases folder. A database without the Entities table is
	 * filled from the asset in one transaction, so a broken first run is redone on the next.
	 */
	static synchronized void openDatabase(Context context) throws Exception {
		if (App.database != null)
			return;
		SQLiteDatabase database = context.openOrCreateDatabase("wiki.db", Context.MODE_PRIVATE, null);
		Cursor cursor = database.rawQuery("select count(*) from sqlite_master where type='table' and name='Entities'", null);
		cursor.moveToFirst();
		boolean created = cursor.getInt(0) > 0;
		cursor.close();
		if (!created) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("entities.sql"), "UTF-8"));
			database.beginTransaction();
			try {
				String line;
				while ((line = reader.readLine()) != null)
					if (!line.trim().isEmpty())
						database.execSQL(line);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				reader.close();
			}
		}
		App.database = database;
	}
}
