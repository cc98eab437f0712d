/*
 * Keeps one row per app package in the AppInfo table and lets the rest of the program query and
 * change it. Every method opens the database through AppInfoSQLiteHelper, does its work in a
 * transaction, and catches and prints errors instead of throwing. Insert and both updates set a
 * changed flag and notify java.util.Observable observers; queryChangedApps reads back rows whose
 * flag is still 1, and an update with isCompleted true clears it. Lookups go by apiKey or by
 * packageName, which is unique in the table.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class PushAppDao extends Observable {
	private static final String LOGTAG = LogUtil.makeLogTag(PushAppDao.class);

	/**
	 * The Context given to the first getInstance call; the contexts of later calls are ignored.
	 */
	private Context mContext;
	private static PushAppDao mPushAppDao = null;

	private PushAppDao(Context c) {
		mContext = c;
	}

	public synchronized static PushAppDao getInstance(Context c) {
		if (mPushAppDao == null) {
			mPushAppDao = new PushAppDao(c);
		}
		return mPushAppDao;
	}

	/**
	 * 第一次安装应用插入数据
	 * 
	 * @param versionCode
	 */
	public void insertAppinfo(String deviceId, String apiKey,
			String packageName, String versionCode, int status) {
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(SQLModeAppInfo.DEVICE_ID, deviceId);
			values.put(SQLModeAppInfo.APIKEY, apiKey);
			values.put(SQLModeAppInfo.PACKAGE_NAME, packageName);
			values.put(SQLModeAppInfo.VERSION_CODE, versionCode);
			values.put(SQLModeAppInfo.STATUS, status);
			// New rows always start flagged as changed, so queryChangedApps reports them until an
			// update passes isCompleted true.
			values.put(SQLModeAppInfo.CHANGED, 1);
			// On a constraint failure, such as a second row for the same packageName or a null
			// apiKey, insert returns -1 instead of throwing. The transaction still commits and
			// observers are still notified.
			mSQLiteDatabase.insert(SQLModeAppInfo.TABLE_APP_NAME, null, values);
			mSQLiteDatabase.setTransactionSuccessful();
			// notifyObservers does nothing unless setChanged is called first. Observers run on
			// this thread, before endTransaction.
			setChanged();
			notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * 更新应用信息，优先按apiKey匹配，apiKey为空时按packageName匹配
	 * 
	 * @param apiKey
	 * @param packageName
	 * @param versionCode
	 */
	public void updateAppInfo(String apiKey, String packageName,
			String versionCode, int status, boolean isCompleted) {
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// An empty or null versionCode leaves the stored version unchanged; status and the
			// changed flag are always written.
			if(!TextUtils.isEmpty(versionCode)){
				values.put(SQLModeAppInfo.VERSION_CODE, versionCode);
			}
			values.put(SQLModeAppInfo.STATUS, status);
			// With isCompleted true the flag becomes 0 and the row drops out of queryChangedApps;
			// with false it is set back to 1.
			if (isCompleted) {
				values.put(SQLModeAppInfo.CHANGED, 0);
			} else {
				values.put(SQLModeAppInfo.CHANGED, 1);
			}
			// apiKey takes priority, and packageName is used only when apiKey is empty. With both
			// empty no row is touched, yet observers are still notified.
			if (!TextUtils.isEmpty(apiKey)) {
				mSQLiteDatabase
						.update(SQLModeAppInfo.TABLE_APP_NAME, values,
								SQLModeAppInfo.APIKEY + "=?",
								new String[] { apiKey });
			} else {
				if (!TextUtils.isEmpty(packageName)) {
					mSQLiteDatabase.update(SQLModeAppInfo.TABLE_APP_NAME,
							values, SQLModeAppInfo.PACKAGE_NAME + "=?",
							new String[] { packageName });
				}
			}
			mSQLiteDatabase.setTransactionSuccessful();
			setChanged();
			notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * 按packageName更新应用信息
	 * 
	 * @param apiKey
	 * @param packageName
	 * @param versionCode
	 */
	public void updateAppInfoBypackageName(String apiKey, String packageName,
			String versionCode, int status, boolean isCompleted) {
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Unlike updateAppInfo, every field is written. A null apiKey breaks the NOT NULL
			// column, so the update throws and the catch skips both the commit and the
			// notification.
			values.put(SQLModeAppInfo.APIKEY, apiKey);
			values.put(SQLModeAppInfo.VERSION_CODE, versionCode);
			values.put(SQLModeAppInfo.STATUS, status);
			if (isCompleted) {
				values.put(SQLModeAppInfo.CHANGED, 0);
			} else {
				values.put(SQLModeAppInfo.CHANGED, 1);
			}
			mSQLiteDatabase
					.update(SQLModeAppInfo.TABLE_APP_NAME, values,
							SQLModeAppInfo.PACKAGE_NAME + "=?",
							new String[] { packageName });
			mSQLiteDatabase.setTransactionSuccessful();
			setChanged();
			notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * 删除应用信息
	 * 
	 * @param packageName
	 */
	public void deleteAppInfo(String packageName) {
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			// Removes this package's row; unlike the insert and update methods, it sends no
			// observer notification.
			mSQLiteDatabase.delete(SQLModeAppInfo.TABLE_APP_NAME,
					SQLModeAppInfo.PACKAGE_NAME + "=?",
					new String[] { packageName });
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	public List<AppBean> queryChangedApps() {
		List<AppBean> beans = new ArrayList<AppBean>();
		Cursor mCursor = null;
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			String changed = "1";
			// Only rows still flagged changed=1 are read, newest _ID first. packageName is not
			// selected, so the returned beans carry no package name.
			mCursor = mSQLiteDatabase.query(SQLModeAppInfo.TABLE_APP_NAME,
					new String[] { SQLModeAppInfo.DEVICE_ID,
							SQLModeAppInfo.APIKEY,
							SQLModeAppInfo.VERSION_CODE, SQLModeAppInfo.STATUS },
					SQLModeAppInfo.CHANGED + "=?", new String[] { changed },
					null, null, BaseColumns._ID + " desc");
			while (mCursor.moveToNext()) {
				AppBean bean = new AppBean();
				String deviceId = mCursor.getString(mCursor
						.getColumnIndex(SQLModeAppInfo.DEVICE_ID));
				bean.setDeviceId(deviceId);
				String apiKey = mCursor.getString(mCursor
						.getColumnIndex(SQLModeAppInfo.APIKEY));
				bean.setApiKey(apiKey);
				String versionCode = mCursor.getString(mCursor
						.getColumnIndex(SQLModeAppInfo.VERSION_CODE));
				bean.setVersionCode(versionCode);
				int status = mCursor.getInt(mCursor
						.getColumnIndex(SQLModeAppInfo.STATUS));
				bean.setStatus(status);
				beans.add(bean);
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// On an error the method still returns the rows read so far, which may be none.
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSQLiteDatabase.endTransaction();
		}
		return beans;
	}

	/**
	 * Returns 1 when some row stored under this apiKey has a non-empty key, else 0; an unknown key
	 * gives 0.
	 */
	public int queryKeyAppByApiKey(String apiKey) {
		int found = 0;
		Cursor mCursor = null;
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			mCursor = mSQLiteDatabase.query(SQLModeAppInfo.TABLE_APP_NAME,
					new String[] { SQLModeAppInfo.APIKEY },
					SQLModeAppInfo.APIKEY + "=?", new String[] { apiKey },
					null, null, BaseColumns._ID + " desc");
			// Every matching row is scanned, but found can only go from 0 to 1, never back.
			while (mCursor.moveToNext()) {
				String apikey = mCursor.getString(mCursor
						.getColumnIndex(SQLModeAppInfo.APIKEY));
				if (!TextUtils.isEmpty(apikey)) {
					found = 1;
				}
			}

			mCursor.close();
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSQLiteDatabase.endTransaction();
		}
		return found;
	}

	/**
	 * Returns 1 when the package's row has a non-empty apiKey, and 0 when the row is missing or
	 * its key is empty.
	 */
	public int queryKeyAppByPackageName(String packageName) {
		int found = 0;
		Cursor mCursor = null;
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			mCursor = mSQLiteDatabase.query(SQLModeAppInfo.TABLE_APP_NAME,
					new String[] { SQLModeAppInfo.APIKEY },
					SQLModeAppInfo.PACKAGE_NAME + "=?",
					new String[] { packageName }, null, null,
					BaseColumns._ID + " desc");
			while (mCursor.moveToNext()) {
				String apikey = mCursor.getString(mCursor
						.getColumnIndex(SQLModeAppInfo.APIKEY));
				if (!TextUtils.isEmpty(apikey)) {
					found = 1;
				}
				// packageName is UNIQUE, so at most one row matches; the break reads just that
				// first row.
				break;
			}
			mCursor.close();
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSQLiteDatabase.endTransaction();
		}
		return found;
	}

	/**
	 * Returns the package name from the newest row with this apiKey, or an empty string when
	 * nothing matches or the query fails.
	 */
	public String queryPackageNameByApp(String apiKey) {
		String pkg = "";
		Cursor mCursor = null;
		SQLiteDatabase mSQLiteDatabase = AppInfoSQLiteHelper.getInstance(mContext)
				.getReadableDatabase();
		mSQLiteDatabase.beginTransaction();
		try {
			mCursor = mSQLiteDatabase.query(SQLModeAppInfo.TABLE_APP_NAME,
					new String[] { SQLModeAppInfo.PACKAGE_NAME },
					SQLModeAppInfo.APIKEY + "=?", new String[] { apiKey },
					null, null, BaseColumns._ID + " desc");
			while (mCursor.moveToNext()) {
				pkg = mCursor.getString(mCursor
						.getColumnIndex(SQLModeAppInfo.PACKAGE_NAME));
				break;
			}
			mCursor.close();
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSQLiteDatabase.endTransaction();
		}
		return pkg;
	}
}
