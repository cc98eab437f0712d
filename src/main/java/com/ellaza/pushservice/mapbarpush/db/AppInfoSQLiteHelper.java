/*
 * Opens the database that holds the AppInfo table, at a fixed path under external storage, using
 * the name, version and create statement from SQLModeAppInfo. PushAppDao reaches it only through
 * getInstance, so all its reads and writes share one helper.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class AppInfoSQLiteHelper extends SQLiteOpenHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(AppInfoSQLiteHelper.class);
	/**
	 * Shared instance built by getInstance; it keeps the Context from the first call and ignores
	 * later ones.
	 */
	private static AppInfoSQLiteHelper dbHelper = null;

	public AppInfoSQLiteHelper(Context context) {
		// The name is an absolute path: DB_NAME starts with a slash, so a storage root of
		// "/sdcard" gives "/sdcard/mapbar/mapbarpush.db".
		super(context, Environment.getExternalStorageDirectory()
				.getAbsolutePath() + SQLModeAppInfo.DB_NAME, null,
				SQLModeAppInfo.DB_VERSION);
		if (LogUtil.isLoggable()) {
			LogUtil.d(LOGTAG, "appinfo数据创建");
		}
	}

	public synchronized static AppInfoSQLiteHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppInfoSQLiteHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failure here is only logged, so no AppInfo table exists and later queries on it fail.
		try {
			db.execSQL(SQLModeAppInfo.SQL_CREATE_APP_TABLE);
		} catch (Exception e) {
			if (LogUtil.isLoggable()) {
				LogUtil.e(LOGTAG, e + "");
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade wipes every stored app row; for example, going from 2 to 3 drops AppInfo and
		// rebuilds it empty.
		if (newVersion - oldVersion > 0) {
			db.execSQL("DROP TABLE IF EXISTS " + SQLModeAppInfo.TABLE_APP_NAME);
			onCreate(db);
		}
	}
}
