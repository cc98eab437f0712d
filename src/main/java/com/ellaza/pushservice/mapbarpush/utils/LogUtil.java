/*
 * Thin wrappers over android.util.Log that write unconditionally. isLoggable is the single switch,
 * so every call site must check it first or it will log in release builds too.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.util.Log;

import com.ellaza.pushservice.mapbarpush.PushConfigs;

/**
 * Log helpers over android.util.Log. Callers check isLoggable() first, which follows
 * PushConfigs.isDebug.
 */
public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        // The simple class name becomes the tag, for example "HttpHelper".
        return cls.getSimpleName();
    }

    public static boolean isLoggable() {
        return PushConfigs.isDebug;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
