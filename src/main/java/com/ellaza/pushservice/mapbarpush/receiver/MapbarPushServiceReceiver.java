/*
 * Handles system and notification broadcasts for the push service. Every broadcast first starts
 * the service if the app is registered, and then the action decides the rest. A dismissed
 * notification is cancelled and acknowledged through a SUCCEED broadcast. Package removals and
 * installs update the app table through PushAppDao, and then an APPLIST broadcast asks the service
 * to resend the app list. An install counts only if the package is named in the "intercept" raw
 * properties resource, where each package is paired by position with an API key.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.io.InputStream;
import java.util.Properties;

public class MapbarPushServiceReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtil.makeLogTag(MapbarPushServiceReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Context mBaseContext = context.getApplicationContext();
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onReceive() called with: context = [" + mBaseContext + "], intent = [" + intent + "]");
        }

        // This runs before the action is checked, so any broadcast that reaches this receiver can
        // start the service.
        startPushService(mBaseContext);

        String action = intent.getAction();
        if (action.equals("com.ellaza.android.pushservice.action.notification.DELETE")) {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle mBundle = intent.getExtras();
            // The ID of the notification to cancel comes from the MessageBean carried by the
            // delete intent.
            MessageBean message = (MessageBean) mBundle.getSerializable("messageBean");
            Log.e("666", "noticeid" + message.getNoticeId());
            nm.cancel(message.getNoticeId());

            MessageCallbackManager messageCallbackManager =  MessageCallbackManager.getInstance(
                    mBaseContext);
            // The response type is set to 4 before the bean is turned into acknowledgement text;
            // CommandReceiver then forwards that text to the service.
            message.setResponseType(4);
            String callbackMessage = messageCallbackManager.createReceivedMessage(message);
            sendCallbackPushBroadcast(mBaseContext, callbackMessage);

        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            String packageName = intent.getDataString();
            // Package broadcasts carry data such as "package:com.example.app", and dropping the
            // 8-character "package:" prefix leaves "com.example.app".
            packageName = packageName
                    .substring(8, packageName.length());
            PushAppDao pushAppDao = PushAppDao.getInstance(mBaseContext);
            // The removed package's row is written with status 2, a blank key and version, and
            // false for the last flag; the install path writes status 1.
            pushAppDao.updateAppInfo("",packageName,"",2,false);
            //发送action,重新生成applist
            Intent appUninstallIntent = new Intent();
            appUninstallIntent.setAction("com.ellaza.android.pushservice.action.APPLIST");
            mBaseContext.sendBroadcast(appUninstallIntent);

        } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            String packageName = intent.getDataString();
            packageName = packageName
                    .substring(8, packageName.length());

            Properties props = new Properties();
            try {
                // A missing resource gives ID 0, which makes openRawResource throw; the catch then
                // leaves the properties empty.
                int id = mBaseContext.getResources().getIdentifier("intercept", "raw", mBaseContext.getPackageName());
                try (InputStream in = mBaseContext.getResources().openRawResource(id)) {
                    props.load(in);
                }
            } catch (Exception e) {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "Could not find the properties file.", e);
                }
            }
            String packageStr = props.getProperty("packageArr", "");
            String apikeyStr = props.getProperty("apikeyArr", "");
            // The two lists pair by index, so packageArr "a.x,b.y" with apikeyArr "k1,k2" gives
            // b.y the key k2. With empty properties, each array holds a single empty string, which
            // matches no package name.
            String[] packageArr = packageStr.split(",");
            String[] apikeyArr = apikeyStr.split(",");

            if (packageArr.length == 0 ) return;
            boolean haveKeyApp = false;
            // Every matching index is saved, so a package listed twice is saved once for each
            // listing and the later key is written last.
            for (int i = 0; i < packageArr.length; i++) {
                if (packageName.equals(packageArr[i])){
                    haveKeyApp = true;
                    saveInfo(mBaseContext,packageName,apikeyArr[i]);
                }
            }
            // APPLIST is sent only when the installed package appears on the list.
            if (haveKeyApp){
                Intent appInstallIntent = new Intent();
                appInstallIntent.setAction("com.ellaza.android.pushservice.action.APPLIST");
                mBaseContext.sendBroadcast(appInstallIntent);
            }
        }
    }

    private void saveInfo(Context context, String packageName,String apikey) {

        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // If the package is not installed or cannot be found, packageInfo stays null and
            // nothing is saved.
            packageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != packageInfo) {
            SharedPreferences sp = context.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
            // The device ID is whatever DeviceInfoHelper.getDeviceInfo cached in the same
            // preferences file, or "" if that method has not run.
            String deviceId = sp.getString("deviceId", "");
            PushAppDao pushAppDao =PushAppDao.getInstance(context);
            // A count of 0 inserts a new row and a count of 1 updates the existing row, both with
            // status 1; any other count changes nothing.
            int have = pushAppDao.queryKeyAppByPackageName(packageName);
            if (have == 0) { //不在表里面，insert
                pushAppDao.insertAppinfo(deviceId, apikey,packageName,packageInfo.versionName,1);
            }
            if (have == 1) {//该地图在pro表里面，update
                pushAppDao.updateAppInfoBypackageName(apikey,packageName,packageInfo.versionName,1,false);
            }
        }
    }

    /**
     * 开启服务，将尝试去连接服务器
     */
    private void startPushService(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
        // The isRegister flag in the shared push preferences gates startup, so this receiver never
        // starts the service for an unregistered app.
        boolean isRegister = sp.getBoolean("isRegister", false);
        if (!isRegister)
            return;
        MapbarPushService.start(context, true);
    }

    //发送 消息已经接受的广播
    private void sendCallbackPushBroadcast(Context mBaseContext, String message) {
        Intent sendIntent = new Intent();
        sendIntent.putExtra("com.ellaza.android.pushservice.action.SUCCEED", message);
        sendIntent.setAction("com.ellaza.android.pushservice.action.SUCCEED");
        mBaseContext.sendBroadcast(sendIntent);
    }
}
