/*
 * Storage helper. The first card's path comes from the platform, and the second card's path is
 * parsed from an environment variable. Paths are then built up in layers: no slash, then a slash,
 * then a mapbar folder with and without a slash. Mount state and byte sizes come from Environment
 * and StatFs.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The storage cards: the first is Environment's external storage, the second the first entry of
 * SECONDARY_STORAGE. Paths end in a slash unless the name says NoSlash.
 */
public class SdcardUtil {

	private static final String MAPBAR_FOLDER = "mapbar";

	public static String getSdcardPathNoSlash() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Null when there is no second card.
	 */
	public static String getSdcard2PathNoSlash() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null || secondary.isEmpty()) {
			return null;
		}
		// Only the first colon-separated entry counts. "/storage/sdcard1:/storage/usb" gives
		// "/storage/sdcard1".
		return secondary.split(":")[0];
	}

	public static String getSdcardPath() {
		return getSdcardPathNoSlash() + "/";
	}

	public static String getSdcard2Path() {
		// This path is meaningful only when getSdcard2PathNoSlash is non-null, so check
		// isExsitsSdcard2 first.
		return getSdcard2PathNoSlash() + "/";
	}

	public static String getSdcardMapbarPathNoSlash() {
		return getSdcardPath() + MAPBAR_FOLDER;
	}

	public static String getSdcard2MapbarPathNoSlash() {
		return getSdcard2Path() + MAPBAR_FOLDER;
	}

	public static String getSdcardMapbarPath() {
		return getSdcardMapbarPathNoSlash() + "/";
	}

	public static String getSdcard2MapbarPath() {
		return getSdcard2MapbarPathNoSlash() + "/";
	}

	public static String getSdcardState() {
		return Environment.getExternalStorageState();
	}

	public static String getSdcard2State() {
		String path = getSdcard2PathNoSlash();
		if (path == null) {
			// A missing second card is reported as removed, so isExsitsSdcard2 returns false.
			return Environment.MEDIA_REMOVED;
		}
		return Environment.getExternalStorageState(new File(path));
	}

	public static boolean isExsitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(getSdcardState());
	}

	public static boolean isExsitsSdcard2() {
		return Environment.MEDIA_MOUNTED.equals(getSdcard2State());
	}

	public static boolean isSdcardStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static long getSdcardSize() {
		return size(getSdcardPathNoSlash(), false);
	}

	public static long getSdcard2Size() {
		// Without the mount check, StatFs would be built on a path that may not exist. With it, a
		// missing card simply reports 0.
		return isExsitsSdcard2() ? size(getSdcard2PathNoSlash(), false) : 0;
	}

	public static long getSdcardAvailableSize() {
		return size(getSdcardPathNoSlash(), true);
	}

	public static long getSdcard2AvailableSize() {
		return isExsitsSdcard2() ? size(getSdcard2PathNoSlash(), true) : 0;
	}

	// 总大小或可用大小，字节
	private static long size(String path, boolean available) {
		StatFs statFs = new StatFs(path);
		// The Long variants are used so counts on large cards stay exact.
		long blocks = available ? statFs.getAvailableBlocksLong() : statFs.getBlockCountLong();
		// The product stays a long. For example, 1,000,000 free blocks of 4096 bytes give
		// 4,096,000,000 bytes, which would overflow an int.
		return blocks * statFs.getBlockSizeLong();
	}
}
