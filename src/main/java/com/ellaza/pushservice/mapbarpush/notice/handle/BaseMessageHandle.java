/*
 * Abstract base of the push message handlers. It keeps the Context and gives subclasses the shared
 * preferences file, the NotificationManager and the host app's icon. Every switch is read from the
 * preferences at the moment it is asked for, so a value written by another component applies from
 * the next check onward.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ellaza.pushservice.mapbarpush.PushConfigs;

/**
 * Handles one kind of push message, with the switches that MapbarPushInterface and
 * ServiceManager store.
 */
public abstract class BaseMessageHandle {
    /**
     * Every helper below goes through this context. Its lifetime is the handler's lifetime.
     */
    private Context mContext;

    public BaseMessageHandle(Context context) {
        mContext = context;
    }

    public abstract void handleMessage(Intent intent);

    /**
     * The preferences are looked up on each call and not cached.
     */
    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public boolean isNotificationEnabled() {
        // A missing key counts as enabled, so notices stay on until false has been stored. The
        // sound and vibrate switches below follow the same default.
        return getSharedPreferences().getBoolean(PushConfigs.SETTINGS_NOTIFICATION_ENABLED, true);
    }

    public boolean isNotificationSoundEnabled() {
        return getSharedPreferences().getBoolean(PushConfigs.SETTINGS_SOUND_ENABLED, true);
    }

    public boolean isNotificationVibrateEnabled() {
        return getSharedPreferences().getBoolean(PushConfigs.SETTINGS_VIBRATE_ENABLED, true);
    }

    /**
     * The host app's icon.
     */
    public int getNotificationIcon() {
        // Taken from the ApplicationInfo of the context's app, so the notice carries that app's
        // launcher icon.
        return mContext.getApplicationInfo().icon;
    }
}
