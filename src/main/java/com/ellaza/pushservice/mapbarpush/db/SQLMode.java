/*
 * Names the received-message database file, its version and the MessageReceived table with its
 * columns and create statement, all used by AppSQLiteHelper. Raising DB_VERSION makes that helper
 * drop and rebuild the table.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.provider.BaseColumns;

public class SQLMode {
	/**
	 * Appended to a base directory path, so it must begin with a slash.
	 */
	public static final String DB_NAME = "/mapbar/mapbarpush.db";
	public static final int DB_VERSION = 3;

	public static final String TABLE_RECEIVED_NAME = "MessageReceived";

	public static final String MESSAGE_ID = "messageId";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String MESSAGE_APIKEY = "apiKey";
	public static final String TITLE = "title";
	public static final String ICON = "icon";
	public static final String CONTENT = "content";
	public static final String CUSTOMCONTENT = "customContent";
	public static final String DATE = "date";
	public static final String COUNT = "count";

	/**
	 * messageId is UNIQUE, so the same message id cannot be stored twice. The date column is
	 * declared LONG, which SQLite gives numeric affinity.
	 */
	public static String SQL_CREATE_RECEIVED_TABLE = "CREATE TABLE "
			+ TABLE_RECEIVED_NAME + "(" + BaseColumns._ID
			+ " integer PRIMARY KEY AUTOINCREMENT," + MESSAGE_ID
			+ " varchar(255) NOT NULL UNIQUE," + MESSAGE_TYPE + " int,"
			+ MESSAGE_APIKEY + " varchar(255) NOT NULL," + TITLE
			+ " TEXT NOT NULL," + ICON + "  TEXT NOT NULL," + CONTENT
			+ " TEXT NOT NULL," + CUSTOMCONTENT + " TEXT," + DATE
			+ " LONG NOT NULL);";

}
