/*
 * Android system queries and commands that take a Context: whether a service is running, starting
 * and stopping a service by class name, whether a network is connected, and whether a package's
 * process is in front.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ServiceUtil {

    /**
     * Whether the service of this class name is running.
     */
    public static boolean isRunningService(String className, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit means no running service is left out of the scan.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // The compare uses the full class name, so callers must pass a fully qualified name. A
            // null name throws here.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startPushService(String className, Context context) {
        // setClassName with the context binds the intent to the context's own package, so only
        // services of this app can be started or stopped.
        context.startService(new Intent().setClassName(context, className));
    }

    public static void stopPushService(String className, Context context) {
        context.stopService(new Intent().setClassName(context, className));
    }

    /**
     * Whether a network is connected.
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Whether the app of this package is in front.
     */
    public static boolean checkCurrentActivity(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The process name must equal the package name. This matches the app's default
                // process, while a process named with a ":suffix" never matches.
                if (packageName.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
