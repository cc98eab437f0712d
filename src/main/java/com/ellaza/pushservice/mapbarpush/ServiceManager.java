/*
 * Coordinates device registration and the lifecycle of the push services. getInstance builds one
 * instance from the first Context it receives. The constructor stores that context's class name in
 * preferences. startWork and stopWork each start a thread that calls checkRegister, then
 * startService or stopService, which act only when registration succeeded. checkRegister collects
 * device data, saves an app row through PushAppDao and sets "isRegister" in preferences when that
 * flag is missing or the cache flag is false. The permission and tag methods run the same check
 * synchronously, then read deviceId and apiKey from DeviceInfoHelper. If both are non-empty, they
 * send the request through MapbarPushHttpProvider.
 */
package com.ellaza.pushservice.mapbarpush;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.db.AppSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoHelper;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoProvider;
import com.ellaza.pushservice.mapbarpush.provider.MapbarPushHttpProvider;
import com.ellaza.pushservice.mapbarpush.service.KeepLiveManager;
import com.ellaza.pushservice.mapbarpush.service.LocalService;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.io.File;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ServiceManager {
    /**
     * startWork sets this to false when the external database file is missing, which makes later
     * checkRegister calls register again even if "isRegister" is already true.
     */
    static boolean isDbCache = true;
    private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);
    private Context mContext;
    private static ServiceManager instance = null;
    private SharedPreferences sharedPreferences;

    /**
     * Synchronized so that two first calls racing on different threads still produce a single
     * instance.
     */
    public synchronized static ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    public ServiceManager(Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Keeps the text before '@' in the context's toString, e.g. "com.app.MainActivity@4f2a1c"
        // gives "com.app.MainActivity". If the text has no '@', indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        String activityName = context.toString().substring(0, context.toString().indexOf("@"));
        sharedPreferences.edit().putString(PushConfigs.WHAT_ACTIVITY_NAME, activityName).commit();
    }


    public void startWork() {
        new Thread() {
            @Override
            public void run() {
                File file_sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar/mapbarpush.db");
                File file_internal = new File(mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/mapbar/mapbarpush.db");
                // A missing external copy clears the cache flag, so the checkRegister call below
                // always registers again on this run.
                if (!file_sdcard.exists()) {
                    isDbCache = false;
                    PushAppDao.getInstance(mContext);
                }
                if (!file_internal.exists()) {
                    AppSQLiteHelper.getInstance(mContext);
                }
                boolean isRegister = checkRegister(isDbCache);
                startService(isRegister);
            }
        }.start();

    }


    public void stopWork() {
        new Thread() {
            @Override
            public void run() {
                // Passes true, so stopping registers again only when the "isRegister" preference
                // is missing.
                boolean isRegister = checkRegister(true);
                stopService(isRegister);
            }
        }.start();

    }


    /**
     * 注册到数据库；
     */
    boolean checkRegister(Boolean isDbCache) {
        // Defaults to false, so the first call on a fresh install always registers.
        boolean isRegister = sharedPreferences.getBoolean("isRegister", false);
        if (isRegister == false || !isDbCache) {
            try {
                DeviceInfoProvider mDeviceInfoProvider = new DeviceInfoProvider(mContext);
                String apiKey = mDeviceInfoProvider.getApiKey();
                String deviceId = mDeviceInfoProvider.getDeviceID();
                String userName = mContext.getPackageName();
                String versionName = mDeviceInfoProvider.getVersionName();
                String deviceName = mDeviceInfoProvider.collectDeviceInfo();
                // saveAppInfo catches its own exceptions, so the preferences below are still
                // written even if the database step fails.
                saveAppInfo(deviceId, apiKey, userName, versionName);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("apiKey", apiKey);
                edit.putString("deviceId", deviceId);
                edit.putString("deviceName", deviceName);
                edit.putBoolean("isRegister", true);
                //同步
                edit.commit();
                // This assigns the Boolean parameter, which shadows the static field. The field
                // keeps its value.
                isDbCache = true;
            } catch (Exception e) {
                // Any failure while collecting device data returns false. Callers then skip
                // starting services or sending requests.
                return false;
            }
        }
        // Also reached when already registered, without touching the database or preferences.
        return true;
    }

    /**
     * 保存应用信息
     *
     * @param apiKey
     * @param userName
     * @param versionName
     */
    private void saveAppInfo(String deviceId, String apiKey, String userName, String versionName) {
        try {
            PushAppDao mAppDao = PushAppDao.getInstance(mContext);
            // A count of 0 inserts a row and 1 updates it. Any other count, such as 2, leaves the
            // table unchanged.
            int count = mAppDao.queryKeyAppByPackageName(userName);
            if (count == 0) {
                mAppDao.insertAppinfo(deviceId, apiKey, userName, versionName, 1);
            }
            if (count == 1) {
                mAppDao.updateAppInfoBypackageName(apiKey, userName, versionName, 1, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startService(boolean isRegister) {
        if (isRegister) {
            boolean isRunning = ServiceUtil.isRunningService(PushConfigs.PUSH_SERVICE_NAME, mContext);
            if (!isRunning) {
                // On a fresh start, launches the push service, schedules the keep-alive job
                // through KeepLiveManager and starts LocalService.
                MapbarPushService.start(mContext, false);
                KeepLiveManager mKeepLiveManager = KeepLiveManager.getInstance();
                mKeepLiveManager.startJobScheduler(mContext);
                mContext.startService(new Intent(mContext, LocalService.class));
            } else {
                // When the push service is already running, it is not restarted. The ONBIND
                // broadcast is sent instead, and LocalService is started.
                Intent intent = new Intent();
                intent.setAction("com.ellaza.android.pushservice.action.ONBIND");
                mContext.sendBroadcast(intent);
                mContext.startService(new Intent(mContext, LocalService.class));

            }
        }
    }

    private void stopService(boolean isRegister) {
        if (isRegister) {
            boolean isRunning = ServiceUtil.isRunningService(PushConfigs.PUSH_SERVICE_NAME, mContext);
            // If the main push service is not running, nothing is stopped here, including the
            // daemon service and scheduled jobs.
            if (isRunning) {
                ServiceUtil.stopPushService(PushConfigs.PUSH_SERVICE_NAME, mContext);
                ServiceUtil.stopPushService(PushConfigs.PUSH_DAEMON_SERVICE_NAME, mContext);
                mContext.stopService(new Intent(mContext, LocalService.class));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JobScheduler js = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // cancelAll removes every job this app has scheduled, not only the keep-alive
                    // job.
                    js.cancelAll();
                }
                MapbarPushService.stop(mContext);
                mContext.stopService(new Intent(mContext, LocalService.class));
            }
        }
    }

    /**
     * 是否开启推送服务
     *
     * @param enable  true表示开启，false表示不开启
     */
    public void setPushPermission(final boolean enable) {
        // Runs on the caller's thread. A failed registration returns silently without contacting
        // the server.
        boolean isRegister = checkRegister(isDbCache);
        if (!isRegister) {
            return;
        }

        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        String apiKey = DeviceInfoHelper.getInstance(mContext).getApiKey();
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(apiKey)) {
            return;
        }

        MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(mContext);
        httpProvider.setOnHttpProviderListener(new MapbarPushHttpProvider.OnHttpProviderListener() {
            @Override
            public void onPushHttpResponse(String apiKey, int requestCode, int responseCode, String responseResult) {
                // Matches "200" anywhere in the response text, not just as a status code. On any
                // other reply, the stored flag keeps its previous value.
                if (responseResult.contains("200")) {
                    sharedPreferences.edit().putBoolean(PushConfigs.SETTINGS_NOTIFICATION_ENABLED, enable).commit();
                }
            }
        });
        httpProvider.setPushPermission(deviceId, apiKey, enable);
    }

    public void setTag(String tag) {
        boolean isRegister = checkRegister(isDbCache);
        // No listener is set on the provider, so the outcome of the tag request is not observed in
        // this class.
        if (!isRegister || TextUtils.isEmpty(tag)) {
            return;
        }

        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        String apiKey = DeviceInfoHelper.getInstance(mContext).getApiKey();

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(apiKey)) {
            return;
        }
        MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(mContext);
        httpProvider.setTag(deviceId, apiKey, tag);
    }

    public void delTag(String tag) {
        boolean isRegister = checkRegister(isDbCache);
        if (!isRegister || TextUtils.isEmpty(tag)) {
            return;
        }

        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        String apiKey = DeviceInfoHelper.getInstance(mContext).getApiKey();

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(apiKey)) {
            return;
        }
        MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(mContext);
        httpProvider.delTag(deviceId, apiKey, tag);
    }

    public void getTags() {
        // Unlike setTag and delTag, there is no tag argument to validate. Only the registration
        // and the device credentials are checked.
        boolean isRegister = checkRegister(isDbCache);
        if (!isRegister) {
            return;
        }

        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        String apiKey = DeviceInfoHelper.getInstance(mContext).getApiKey();

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(apiKey)) {
            return;
        }
        MapbarPushHttpProvider httpProvider = new MapbarPushHttpProvider(mContext);
        httpProvider.getTags(deviceId, apiKey);
    }
}
