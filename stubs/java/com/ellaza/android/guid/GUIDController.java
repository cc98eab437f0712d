/*
 * Stand-in for the maker's device-id library, which can't be had here: a random UUID made on an
 * app's first use and kept in preferences, so the device id stays the same.
 */
package com.ellaza.android.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GUIDController {
    private static final String PREFERENCES = "guid_preferences";
    private static final String GUID = "guid";

    public static boolean isFirstUsed(Context context, String packageName) {
        return !prefs(context).getBoolean(packageName, false);
    }

    public static void firstUse(Context context, String packageName) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(packageName, true);
        if (getRandomGUID(context) == null) {
            editor.putString(GUID, UUID.randomUUID().toString());
        }
        editor.commit();
    }

    /**
     * Null before the first use.
     */
    public static String getRandomGUID(Context context) {
        return prefs(context).getString(GUID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
