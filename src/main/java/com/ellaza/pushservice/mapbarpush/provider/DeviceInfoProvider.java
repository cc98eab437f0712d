/*
 * Reads device and app facts on demand with no caching: the manifest API key, a GUID with its
 * hyphens removed, the app's version code and a brand-plus-model string. Each call queries
 * PackageManager, GUIDController or Build afresh, so every result reflects the current state of
 * the app and device.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.lang.reflect.Field;

public class DeviceInfoProvider {

    private static final String LOGTAG = LogUtil.makeLogTag(DeviceInfoProvider.class);
    private Context mContext;

    public DeviceInfoProvider(Context context) {
        mContext = context;
    }

    public String getApiKey() {
        try {
            String pkg = mContext.getPackageName();
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // Reads the "apiKey" meta-data entry. An absent entry, an empty value or any
            // exception, including one from a null meta-data bundle, falls through to
            // PushConfigs.DEFAULT_APIKEY.
            String apiKey = appInfo.metaData.getString("apiKey");
            if (!TextUtils.isEmpty(apiKey)) {
                return apiKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PushConfigs.DEFAULT_APIKEY;
    }

    public String getDeviceID() {
        // First use is recorded with GUIDController before the GUID is read, and every hyphen is
        // then removed from it.
        boolean isFirst = GUIDController.isFirstUsed(mContext, mContext.getPackageName());
        if (isFirst) {
            GUIDController.firstUse(mContext, mContext.getPackageName());
        }
        String guid = GUIDController.getRandomGUID(mContext);
        guid = guid.replaceAll("-", "");
        if (LogUtil.isLoggable()) {
            LogUtil.d(LOGTAG, "getDeviceID()=" + guid);
        }
        return guid;
    }

    /**
     * 得到app 的versionCode
     *
     * @return
     */
    public String getVersionName() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // The number is returned as text, so 42 becomes "42"; null is returned only when the
            // app's own package cannot be found.
            return pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 收集设备参数信息
     */
    public String collectDeviceInfo() {
        String deviceBrand = "";
        String deviceModel = "";

        // Scans Build's declared fields by reflection, matching names without regard to case. It
        // returns as soon as both BRAND and MODEL are non-empty, so "google" and "Pixel 7" give
        // "google Pixel 7".
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if ("BRAND".equalsIgnoreCase(field.getName())) {
                    deviceBrand = field.get(null).toString();
                    System.out.println(deviceBrand);
                }
                if ("MODEL".equalsIgnoreCase(field.getName())) {
                    deviceModel = field.get(null).toString();
                    System.out.println(deviceModel);
                }
                if (!TextUtils.isEmpty(deviceBrand) && !TextUtils.isEmpty(deviceModel)) {
                    return deviceBrand + " " + deviceModel;
                }
            } catch (Exception e) {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(LOGTAG, "an error occured when collect crash info", e);
                }
            }
        }
        // Reached when BRAND or MODEL is still empty after every field has been checked.
        return "";
    }
}
