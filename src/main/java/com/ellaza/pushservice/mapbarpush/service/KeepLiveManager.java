/*
 * Schedules a persisted periodic job that runs KeepLiveService, which restarts the push service
 * when it is not running. getInstance lazily creates one shared instance, without synchronization.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveManager {
    public static KeepLiveManager manager;

    public static KeepLiveManager getInstance() {
        if (manager == null)
            manager = new KeepLiveManager();
        return manager;
    }

    public void startJobScheduler(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // A fixed job id means a later call replaces the schedule already made for this app
        // instead of adding a second job.
        int jobId = 1;
        JobInfo.Builder builderInfo = new JobInfo.Builder(jobId, new ComponentName(c.getPackageName(), KeepLiveService.class.getName()));
        builderInfo.setPeriodic(5000);
        // A persisted job survives a device reboot.
        builderInfo.setPersisted(true);
        JobScheduler jobScheduler = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builderInfo.build());

    }

}
