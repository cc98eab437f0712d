/*
 * Decides which of the two storage volumes reported by SdcardUtil, the primary one or a second
 * one, the app should use, and forwards path, state and size queries to that volume. The choice is
 * a state kept in default shared preferences and cached in a static field. When that saved choice
 * does not fit, an automatic pick takes over, based on which volume already has the mapbar folder.
 * The In/Out helpers instead map by whether the primary volume is removable.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class SdcardExtendUtil {

	private static final String SDCARD_STATE_KEY = "sdcard_state_key";//sharedPreference的key
	public static final int CHOOSE_INSIDE = 0; // 0表示内卡
	public static final int CHOOSE_OUTSIDE = 1; // 1表示外卡
	/**
	 * A value of -1 means not yet loaded; getCurrentChooseState fills it from preferences, and
	 * setCacheChooseState does not change it.
	 */
	private static int mIsChooseState = -1; // 全局变量保存sdcard选中状态
	public static final String SDCARD_MAPBAR_FOLDER = "sdcard_mapbar_folder";

	// 获取手动设置过的存储设备状态 从全局变量取缓存，如果第一次取，则从sharedPreference取
	public static int getCurrentChooseState(Context context) {
		// The field stays -1 after loading if nothing was ever saved, so preferences are read
		// again on each call until a value exists.
		if (mIsChooseState == -1) {
			mIsChooseState = getCacheChooseState(context);
		}
		return mIsChooseState;
	}

	static public int readSharedInt32(Context context, String key, int defValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(key, defValue);
	}

	static public void saveSharedInt32(Context context, String key, int content) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, content);
		// commit() writes synchronously before returning.
		editor.commit();
	}

	// 取出sharedPreference保存的存储设备状态
	public static int getCacheChooseState(Context context) {

		return readSharedInt32(context, SDCARD_STATE_KEY, -1);
	}


	// 保存sdcard状态
	public static void setCacheChooseState(Context context, int state) {
		// Example: state -1 on a device whose primary volume is not removable stores 0; if the
		// primary is removable, it stores 1.
		if (state == CHOOSE_INSIDE || state == CHOOSE_OUTSIDE) {
			saveSharedInt32(context, SDCARD_STATE_KEY, state);
		} else {// 非法值,当做自动选择,选中内卡或外卡
			boolean isInternal = systemSdcardIsInternal();
			if (isInternal) {
				saveSharedInt32(context, SDCARD_STATE_KEY, CHOOSE_INSIDE);
			} else {
				saveSharedInt32(context, SDCARD_STATE_KEY, CHOOSE_OUTSIDE);
			}
		}
	}

	// 取默认的存储设备状态
	public static int getDefaultChooseState() {
		if (systemSdcardIsInternal()) {// 如果系统的内卡是真内卡，则默认0
			return CHOOSE_INSIDE;
		} else {
			return CHOOSE_OUTSIDE;// 如果系统内卡是外卡，则默认1
		}

	}

	// 是否存在双卡
	public static boolean isExsitsApp2sd() {
		// A second volume whose total size equals the other's is treated as the same storage, so
		// the device counts as single-card.
		if (SdcardUtil.isExsitsSdcard2()==false) {
			return false;
		}
		if (getSdcardSizeIn() == getSdcardSizeOut()) {
			return false;
		}
		return true;
	}

	// 取存储设备状态关键信息
	public static String  getSdcardInfo() {
		String  s ;
		if (isExsitsApp2sd()) {
			s = "双卡状态";
			if (systemSdcardIsInternal()) {
				s += "\n";
				s += "内卡路径：" + SdcardUtil.getSdcardPath();
				s += "\n";
				s += "外卡路径：" + SdcardUtil.getSdcard2Path();
			} else {
				s += "\n";
				s += "内卡路径：" + SdcardUtil.getSdcard2Path();
				s += "\n";
				s += "外卡路径：" + SdcardUtil.getSdcardPath();
			}
		} else {
			s = "单卡状态";
			// With one card, only the primary path is shown, listed as inside or outside depending
			// on whether it is removable.
			if (systemSdcardIsInternal()) {
				s += "\n";
				s += "内卡路径：" + SdcardUtil.getSdcardPath();
				s += "\n";
				s += "外卡路径：不存在";
			} else {
				s += "\n";
				s += "内卡路径：不存在";
				s += "\n";
				s += "外卡路径：" + SdcardUtil.getSdcardPath();
			}
		}
		return s;
	}

	// 手动设置过，手动设置，否则自动选择
	private static boolean isSystemSdcard(Context context) {
		// Returns true to use the primary SdcardUtil volume and false for the second; without dual
		// storage the primary is always used.
		if (isExsitsApp2sd() == false) {
			return true;// 没有双卡，肯定选择0
		}
		// A saved choice is honoured only if that volume's mapbar folder is a readable, writable
		// directory. Otherwise the automatic pick runs and overwrites the saved state, since a
		// second volume is known to exist here.
		if (getCurrentChooseState(context) == CHOOSE_INSIDE
				&& isFileExists(SdcardUtil.getSdcardMapbarPathNoSlash())) {
			return true;
		} else if (getCurrentChooseState(context) == CHOOSE_OUTSIDE
				&& isFileExists(SdcardUtil.getSdcard2MapbarPathNoSlash())) {
			return false;
		} else {

			return isAutoChooseSdcard(context);
		}
	}

	// 系统的内卡是否是真内卡
	private static boolean systemSdcardIsInternal() {
		// The primary volume counts as internal exactly when SdcardUtil reports it as not
		// removable.
		if (SdcardUtil.isSdcardStorageRemovable()) {
			return false;
		} else {
			return true;
		}
	}

	// 自动选择那个存储设备
	public static String isAutoIsInternalSdcard(Context context) {
		// Picking the primary volume yields inside when the primary is non-removable, and the
		// labels swap otherwise; calling this also saves the automatic choice.
		boolean isSystem = isAutoChooseSdcard(context);
		if (isSystem) {
			if (systemSdcardIsInternal()) {
				return "内卡";
			} else {
				return "外卡";
			}
		} else {
			if (systemSdcardIsInternal()) {
				return "外卡";
			} else {
				return "内卡";
			}
		}
	}

	// 自动选择存储设备
	private static boolean isAutoChooseSdcard(Context context) {
		// An existing mapbar folder on the second volume wins over one on the primary. With
		// neither folder present, the second volume is chosen: state 1 is stored and false
		// returned.
		if (SdcardUtil.isExsitsSdcard2()==false) {
			return true;
		} else {
			if (isFileExists(SdcardUtil.getSdcard2MapbarPathNoSlash())) {
				setCacheChooseState(context, CHOOSE_OUTSIDE);
				return false;
			} else if (isFileExists(SdcardUtil.getSdcardMapbarPathNoSlash())) {
				setCacheChooseState(context, CHOOSE_INSIDE);
				return true;
			} else {
				setCacheChooseState(context, CHOOSE_OUTSIDE);
				return false;
			}
		}
	}

	private static boolean isFileExists(String file) {
		File f = new File(file);
		// All four checks must pass, so a missing path, a plain file or a read-only directory
		// counts as absent.
		if (f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
			return true;
		}
		return false;
	}

	// 已选择的内卡或外卡是否存在
	public static boolean isExsitsSdcard(Context context) {

		// Checks whichever volume isSystemSdcard selects, which may save an automatic choice as a
		// side effect.
		if (isSystemSdcard(context)) {
			return SdcardUtil.isExsitsSdcard();
		} else {
			return SdcardUtil.isExsitsSdcard2();
		}
	}

	public static String readSharedString(Context context, String key,
			String defValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(key, defValue);
	}

	public static void saveSharedString(Context context, String key,
			String content) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, content);
		editor.commit();
	}

	/**
	 * This and the following context-taking getters share one pattern: isSystemSdcard picks the
	 * primary or second volume, so each call may touch the file system and preferences.
	 */
	public static String getSdcardMapbarPathNoSlash(Context context) {

		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardMapbarPathNoSlash();
		} else {
			return SdcardUtil.getSdcard2MapbarPathNoSlash();
		}
	}

	public static String getSdcardPath(Context context) {

		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardPath();
		} else {
			return SdcardUtil.getSdcard2Path();
		}
	}

	public static String getSdcardPathNoSlash(Context context) {

		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardPathNoSlash();
		} else {
			return SdcardUtil.getSdcard2PathNoSlash();
		}
	}

	public static String getExternalStorageState(Context context) {

		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardState();
		} else {
			return SdcardUtil.getSdcard2State();
		}
	}

	public static long getSdcardSize(Context context) {

		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardSize();
		} else {
			return SdcardUtil.getSdcard2Size();
		}
	}

	/**
	 * Unlike the context-based getters, the In/Out variants ignore the saved choice and map inside
	 * to the non-removable volume, so a removable primary makes inside mean the second volume.
	 */
	public static long getSdcardSizeIn() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardSize();// 真内卡
		} else {
			return SdcardUtil.getSdcard2Size();// 系统内卡是外卡
		}
	}
	public static long getSdcardSizeOut() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcard2Size();
		} else {
			return SdcardUtil.getSdcardSize();
		}
	}
	public static String getSdcardMapbarPathIn() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardMapbarPath();// 真内卡
		} else {
			return SdcardUtil.getSdcard2MapbarPath();// 系统内卡是外卡
		}
	}
	
	public static String getSdcardMapbarPathOut() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcard2MapbarPath();
		} else {
			return SdcardUtil.getSdcardMapbarPath();
		}
	}
	
	public static long getSdcardAvailableSizeIn() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcardAvailableSize();// 真内卡
		} else {
			return SdcardUtil.getSdcard2AvailableSize();// 系统内卡是外卡
		}
	}
	public static long getSdcardAvailableSizeOut() {
		if (systemSdcardIsInternal()) {
			return SdcardUtil.getSdcard2AvailableSize();
		} else {
			return SdcardUtil.getSdcardAvailableSize();
		}
	}

	public static long getSdcardAvailableSize(Context context) {

		if (isSystemSdcard(context)) {
			return SdcardUtil.getSdcardAvailableSize();
		} else {
			return SdcardUtil.getSdcard2AvailableSize();
		}
	}


	public static String version = null;

}
