/*
 * Opens the database that holds the MessageReceived table in the app's private files directory. It
 * follows the same pattern as AppInfoSQLiteHelper, so the two tables sit in separate files even
 * though both use the same relative name and version.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class AppSQLiteHelper extends SQLiteOpenHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(AppSQLiteHelper.class);
	/**
	 * Single shared instance; only the Context from the first getInstance call is used.
	 */
	private static AppSQLiteHelper dbHelper = null;

	public AppSQLiteHelper(Context context) {
		// The files directory comes from the application context, while the passed context still
		// goes to SQLiteOpenHelper.
		super(context,
				context.getApplicationContext().getFilesDir()
						.getAbsolutePath() + SQLMode.DB_NAME, null,
				SQLMode.DB_VERSION);
		if (LogUtil.isLoggable()) {
			LogUtil.d(LOGTAG, "message数据创建");
		}
	}

	public synchronized static AppSQLiteHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppSQLiteHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(SQLMode.SQL_CREATE_RECEIVED_TABLE);
		} catch (Exception e) {
			if (LogUtil.isLoggable()) {
				LogUtil.e(LOGTAG, e + "");
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from any older version drops every received message and rebuilds the table
		// empty.
		if (newVersion - oldVersion > 0) {
			db.execSQL("DROP TABLE IF EXISTS " + SQLMode.TABLE_RECEIVED_NAME);
			onCreate(db);
		}
	}
}
