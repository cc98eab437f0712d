/*
 * Names the app-info database file, its version and the AppInfo table that AppInfoSQLiteHelper
 * creates and PushAppDao reads and writes.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.provider.BaseColumns;

public class SQLModeAppInfo {

	public static final String DB_NAME = "/mapbar/mapbarpush.db";
	/**
	 * Raising this makes AppInfoSQLiteHelper drop and recreate AppInfo, losing every stored row.
	 */
	public static final int DB_VERSION = 3;

	public static final String TABLE_APP_NAME = "AppInfo";

	public static final String DEVICE_ID = "deviceId";
	public static final String APIKEY = "apiKey";
	public static final String PACKAGE_NAME = "packageName";
	public static final String VERSION_CODE = "versionCode";
	public static final String STATUS = "status";
	public static final String CHANGED = "changed";
	
	
	/**
	 * packageName is UNIQUE and NOT NULL, so each package has at most one row. apiKey, status and
	 * changed are required, while deviceId and versionCode may be null.
	 */
	public static String SQL_CREATE_APP_TABLE = "CREATE TABLE "
			+ TABLE_APP_NAME + "(" + BaseColumns._ID
			+ " integer PRIMARY KEY AUTOINCREMENT," 
			+ DEVICE_ID + " varchar(255),"
			+ APIKEY + " varchar(255) NOT NULL,"
			+ PACKAGE_NAME + " varchar(255) NOT NULL UNIQUE,"
			+ VERSION_CODE + " varchar(255),"
			+ STATUS + " int NOT NULL,"
			+ CHANGED + " int NOT NULL"
			+ ");";

}
