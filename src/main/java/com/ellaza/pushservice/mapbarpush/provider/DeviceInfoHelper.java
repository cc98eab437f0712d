/*
 * Supplies the device ID and API key, caching each in the push preferences file so later calls
 * skip the work of deriving them. Each getter reads its key from SharedPreferences and, when the
 * value is empty, derives it once and writes it back with commit before returning.
 * MapbarPushServiceReceiver.saveInfo reads the same file and "deviceId" key, so it sees an empty
 * ID until getDeviceInfo has run.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class DeviceInfoHelper {

    private Context mContext;
    private SharedPreferences sp;
    private static DeviceInfoHelper instance;
    private static final String TAG = "DeviceInfoHelper";

    /**
     * The first caller's context is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static synchronized DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper(context);
        }
        return instance;
    }

    public DeviceInfoHelper(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("mapbarpush_preferences",
                Context.MODE_PRIVATE);
    }

    public String getDeviceInfo() {
        String deviceId = sp.getString("deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            // An empty result from getDeviceID is stored as well, so the next call still finds the
            // value empty and derives it again.
            deviceId = getDeviceID(mContext);
            sp.edit().putString("deviceId", deviceId).commit();
        }
        return deviceId;
    }

    public String getApiKey() {
        String apikey = sp.getString("apiKey", "");
        if (TextUtils.isEmpty(apikey)) {
            // Whatever this returns, including the default key, is cached, so a later manifest
            // change is not read while the preference holds a value.
            apikey = getApiKey(mContext);
            sp.edit().putString("apiKey", apikey).commit();
        }
        return apikey;
    }

    private String getApiKey(Context context) {
        try {
            String pkg = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // A missing meta-data bundle makes this line throw; the catch below then leads to the
            // default key.
            String apiKey = appInfo.metaData.getString("apiKey");
            if (!TextUtils.isEmpty(apiKey)) {
                return apiKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PushConfigs.DEFAULT_APIKEY;
    }

    private static final String getDeviceID(Context context) {
        boolean isFirst = GUIDController.isFirstUsed(context,
                context.getPackageName());
        if (isFirst) {
            GUIDController.firstUse(context, context.getPackageName());
        }
        String guid = GUIDController.getRandomGUID(context);
        if (guid == null) {
            guid = "";
        }
        // Hyphens are stripped, so "ab-cd-ef" becomes "abcdef"; a null GUID has already become "".
        guid = guid.replaceAll("-", "");
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "getDeviceID()=" + guid);
        }
        return guid;
    }
}
