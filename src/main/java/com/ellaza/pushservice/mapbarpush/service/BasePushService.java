/*
 * Abstract Android service base whose onCreate first lets the framework finish its own setup, then
 * calls startPushDeamonService. Each subclass decides which partner service that call starts.
 */
package com.ellaza.pushservice.mapbarpush.service;

import android.app.Service;

/**
 * Base of the push services: once created, each makes sure that the other runs.
 */
public abstract class BasePushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs on every creation. ServiceUtil.startPushService on a service that is already
        // running does not create it again.
        startPushDeamonService();
    }

    public abstract void startPushDeamonService();
}
