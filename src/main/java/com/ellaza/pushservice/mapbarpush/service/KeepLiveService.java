/*
 * Runs as the job that KeepLiveManager schedules. On each run it checks whether MapbarPushService
 * is among the running services. If it is, the job ends at once. Otherwise it starts
 * MapbarPushService and LocalService, which then binds to the push service and restarts it when
 * that connection drops.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveService extends JobService {

    private static final String TAG = "keeplive";
    private boolean isServiceLive = true;
    private static volatile MapbarPushService mKeepLiveService = null;


    public boolean isServiceLive() {
        ActivityManager am = ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // The match is made on a fixed class-name string, so renaming or moving
            // MapbarPushService makes it look dead and triggers a restart on every run.
            if ("com.ellaza.pushservice.mapbarpush.service.MapbarPushService".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        isServiceLive = isServiceLive();

        if (isServiceLive) {
            return false;
        }
        MapbarPushService.start(getApplicationContext(), false);
        startService(new Intent(this, LocalService.class));
        // jobFinished is called with reschedule set to true after both services are started, and
        // the method still returns true.
        jobFinished(params, true);
        return true;


    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no retry when the system stops the job early.
        return false;
    }
}
