/*
 * A daemon service built on BasePushService whose only task is to start the ordinary push service.
 * It allows no binding. onCreate logs and then defers to the base class, and
 * startPushDeamonService launches MapbarPushService with its flag set to true.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.content.Intent;
import android.os.IBinder;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

/**
 * 守护服务，负责启动普通推送服务。
 */
public class MapbarPushDaemonService extends BasePushService {

    private static final String LOGTAG = LogUtil.makeLogTag(MapbarPushDaemonService.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if(LogUtil.isLoggable()){
            LogUtil.d(LOGTAG,"守护服务---------");
        }
        super.onCreate();
    }

    @Override
    public void startPushDeamonService() {
        // Passes true, whereas KeepLiveService passes false when it restarts the same service.
        MapbarPushService.start(getApplicationContext(), true); // 启动普通服务
    }
}
