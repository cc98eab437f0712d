/*
 * Receives commands for a running push service and turns each one into a call on it. It reconnects
 * on connectivity changes, forwards acknowledgement text, resends the app list or the current
 * city, and checks the socket on bind. It holds the service passed to its constructor, so it works
 * only while registered alongside a live instance.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class CommandReceiver extends BroadcastReceiver {

    private static final String TAG = "CommandReceiver";
    private MapbarPushService mapbarPushService;

    public CommandReceiver(MapbarPushService service) {
        mapbarPushService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context mBaseContext = context.getApplicationContext();
        String action = intent.getAction();
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onReceive() called with: action = [" + intent.getAction() + "], intent = [" + intent + "]");
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Every connectivity change, whether the network went up or down, triggers a reconnect
            // attempt.
            mapbarPushService.openSocketConn();
        } else if (action.equals("com.ellaza.android.pushservice.action.SUCCEED")) {
            String callbackMessage = intent
                    .getStringExtra("com.ellaza.android.pushservice.action.SUCCEED");
            // The SUCCEED broadcast from MapbarPushServiceReceiver carries the acknowledgement
            // text under the same key as its action, and that text is sent on unchanged.
            mapbarPushService.sendMessage(callbackMessage);
        } else if (action.equals("com.ellaza.android.pushservice.action.APPLIST")) {
            // APPLIST is broadcast after a package install or removal updates the app table, so
            // the list is rebuilt here before it is sent.
            String appListSendMessage = mapbarPushService.checkAppList();
            mapbarPushService.sendMessage(appListSendMessage);

        } else if (action.equals("com.ellaza.android.pushservice.action.LOCATION")) {
            String currentCity = intent.getStringExtra("currentCity");
            // The city goes into a static field on PushConfigs before the message is built, so
            // other code reading that field sees the latest value.
            PushConfigs.PUSH_CITY = currentCity;
            String locationSendMessage = MessageCallbackManager.getInstance(
                    mBaseContext).createLocationMessage(currentCity);
            mapbarPushService.sendMessage(locationSendMessage);

        } else if (action.equals("com.ellaza.android.pushservice.action.ONBIND")) {
            mapbarPushService.checkSocket();
        }
    }
}
