/*
 * Runs a foreground push service that keeps a long-lived socket open through PushSocketConn,
 * re-encrypts each pushed message and rebroadcasts it to receivers holding a permission, and
 * reports changed app lists and the device's city back over the socket. onCreate wires everything
 * together: init loads the native library and starts location, initReceiver registers
 * CommandReceiver, and a 5-second timer watches the connection status. Connection attempts always
 * run on one single-thread executor, and isSocketSuccess gates every send. The service binds to
 * LocalService and restarts itself in onDestroy unless stop was called.
 */
package com.ellaza.pushservice.mapbarpush.service;

import aidl.com.tools.keeplive.IRemoteInterface;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.jni.IPushSocketConn;
import com.ellaza.pushservice.mapbarpush.jni.IPushSocketConnListener;
import com.ellaza.pushservice.mapbarpush.jni.PushSocketConn;
import com.ellaza.pushservice.mapbarpush.location.CellLocation;
import com.ellaza.pushservice.mapbarpush.location.ICellLocation;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoHelper;
import com.ellaza.pushservice.mapbarpush.receiver.CommandReceiver;
import com.ellaza.pushservice.mapbarpush.utils.DesUtils;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapbarPushService extends BasePushService implements IPushSocketConnListener {
    private static final String TAG              = "MapbarPushService";
    /**
     * Set true by asyncOpenSocketConn or retryOpenSockConn when a connection succeeds and cleared
     * by reConnSocket; sendMessage, checkSocket and the location listener all refuse to send while
     * it is false.
     */
    private boolean             isSocketSuccess  = false;
    private ExecutorService     executor;
    private ICellLocation       mCellLocation;
    /**
     * Last valid server address from the ESB lookup, read from preferences in init and written
     * back only in destory.
     */
    private String              lastServerAddr   = "";
    private SharedPreferences   sharedPreferences;
    private IPushSocketConn     pushSocketConn;
    private CommandReceiver     commandReceiver;
    private Timer               timer;
    /**
     * Count of consecutive 5-second timer ticks on which getConnStatus was negative; 12 in a row
     * triggers a reconnect.
     */
    private int                 socketFailNum    = 0;
    /**
     * Set after each successful retryOpenSockConn so the next location fix is reported at once
     * instead of waiting for DEFAULT_LOCATION_TIME.
     */
    private boolean             isFirstLocation  = false;
    /**
     * Set in init and reset each time a location is sent, so both formatTime and the location
     * interval measure from the later of these two moments.
     */
    private long                startTimeMillis;
    private MyBinder binder;
    private MyConnection connection;

    class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            LogUtil.e(TAG, "onCreate() called with: ");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // When LocalService goes away, it is started and bound again with the same connection
            // object, so this callback fires again if it is lost a second time.
            startService(new Intent(MapbarPushService.this, LocalService.class));
            bindService(new Intent(MapbarPushService.this, LocalService.class), connection, 0);
        }
    }

    class MyBinder extends IRemoteInterface.Stub {
        @Override
        public String getName() throws RemoteException {
            // Remote callers only learn the service's tag string through this binder.
            return TAG;
        }
    }

    @Override
    public void onCreate() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "与Localservice建立连接");
        }
        // startForeground has to come first, before the socket and receivers are set up.
        startForegroundCompat();
        init();
        initReceiver();
        if (connection == null) {
            connection = new MyConnection();
        }
        // Flag 0 means the bind does not create LocalService itself; it relies on LocalService
        // being started elsewhere or by onServiceDisconnected.
        bindService(new Intent(this, LocalService.class), connection, 0);
        timer = new Timer();
        // First run is immediate, then every 5000 ms; 12 failed ticks therefore equal the one
        // minute named in the comment above.
        timer.schedule(timerTask, 0, 1000 * 5);
        super.onCreate();
    }

    /**
     * 每5秒检查一次长连接状态, 连续断开一分钟后重连
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // A single non-negative status resets the counter, so only an unbroken run of failures
            // counts, e.g. 11 failures then one success puts it back to 0.
            long connStatus = getConnStatus();
            if (connStatus < 0) {
                socketFailNum++;
            } else {
                socketFailNum = 0;
            }
            // reConnSocket resets socketFailNum to 0, so a lasting outage triggers one reconnect
            // per further 12 failed ticks rather than one on every tick.
            if (socketFailNum >= 12) {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "长连接断开一分钟,Java层重连 ");
                }
                reConnSocket();
            }
            if (LogUtil.isLoggable()) {
                if (isSocketSuccess) {
                    LogUtil.e(TAG, "后台服务还在:" + formatTime() + ",connStatus = " + connStatus);
                } else {
                    LogUtil.e(TAG, "后台服务还在:长连接断开了");
                }
            }
        }

        private String formatTime() {
            long systemTime = System.currentTimeMillis();
            // Whole seconds since startTimeMillis, e.g. 125 s gives "2分5秒" and 3600 s or more
            // gives the fixed over-an-hour text.
            long pastTime = (systemTime - startTimeMillis) / 1000;
            if (pastTime < 60) {
                return pastTime + "秒";
            } else if (pastTime < 60 * 60) {
                return pastTime / 60 + "分" + pastTime % 60 + "秒";
            }
            return "超过1小时";
        }
    };

    private void init() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "init() called with: ");
        }
        sharedPreferences = getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
        lastServerAddr = sharedPreferences.getString("SETTINGS_SERVER_ADDR", "");
        executor = Executors.newSingleThreadExecutor();
        // The native library must be loaded before PushSocketConn is constructed on the next line.
        System.loadLibrary("mapbardevinterface");
        pushSocketConn = new PushSocketConn();
        pushSocketConn.setOnPushSocketConnListener(this);
        mCellLocation = new CellLocation(MapbarPushService.this);
        mCellLocation.addListener(locationListener);
        // Location updates start here, but the listener sends nothing until a socket is up.
        mCellLocation.enableLocation();
        startTimeMillis = System.currentTimeMillis();
    }

    private void initReceiver() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "initReceiver() called with: ");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.ellaza.android.pushservice.action.SUCCEED");
        intentFilter.addAction("com.ellaza.android.pushservice.action.LOCATION");
        intentFilter.addAction("com.ellaza.android.pushservice.action.ONBIND");
        intentFilter.addAction(PushConfigs.SEND_APP_LIST_ACTION);
        commandReceiver = new CommandReceiver(MapbarPushService.this);
        // CommandReceiver gets this service instance so it can call back into public methods such
        // as openSocketConn, checkSocket or sendMessage; it is unregistered in destory.
        registerReceiver(commandReceiver, intentFilter);
    }

    @Override
    public void onMessageReceived(String message) {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onMessageReceived() called with: " + "message = [" + message + "]");
        }
        // Math.random() * 10 + 8 truncates to an index from 8 to 17, so the api key must have at
        // least 25 characters; for index 17 the key is substring(17, 25).
        int keyIndex = (int) (Math.random() * 10 + 8);
        DeviceInfoHelper deviceInfoHelper = DeviceInfoHelper.getInstance(getApplicationContext());
        String apiKey = deviceInfoHelper.getApiKey();
        String key = apiKey.substring(keyIndex, keyIndex + 8);
        String encMessage = DesUtils.encryptMessage(message, key);
        // The 8-character key travels in the same broadcast as the ciphertext, so any receiver can
        // decrypt with it.
        sendPushBroadcast(encMessage, key);
    }

    @Override
    public void onDisconnectCall() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onDisconnectCall() called with: ");
        }
        reConnSocket();
    }

    /**
     * Synchronized because it is called from both the timer thread and the socket's disconnect
     * callback; it clears the success flag before closing the socket so that the queued
     * openSocketConn task actually reconnects.
     */
    private synchronized void reConnSocket() {
        socketFailNum = 0;
        isSocketSuccess = false;
        if (pushSocketConn != null) {
            pushSocketConn.closeSocketConnect();
        }
        openSocketConn();
    }

    private void sendPushBroadcast(String message, String apiKey) {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "sendPushBroadcast() called with: " + "message = [" + message + "]");
        }
        Intent intent = new Intent();
        intent.setAction("com.ellaza.android.pushservice.action.MESSAGE");// 动作
        intent.putExtra("message", message);
        intent.putExtra("key", apiKey);
        // setFlags replaces any existing flags; the addFlags calls below then add to that value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Only receivers holding the MESSAGE permission get the broadcast, and
        // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach apps that are in the stopped state.
        sendBroadcast(intent, "com.ellaza.android.pushservice.permission.MESSAGE");
    }

    public void openSocketConn() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "openSocketConn() called with: ");
        }
        // All connection attempts run one at a time on the single-thread executor, and the flag is
        // checked when the task runs, so requests queued behind a successful one do nothing.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!isSocketSuccess) {
                    retryOpenSockConn();
                }
            }
        });

    }

    /**
     * Makes at most three attempts, with a 1-second pause before the second and third. Success is
     * judged by getConnStatus rather than the value openSocketConnect returns. On success it
     * pushes any changed app list and marks the next location fix for immediate sending; if all
     * three attempts fail, isSocketSuccess keeps whatever value asyncOpenSocketConn left.
     */
    private void retryOpenSockConn() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "retryOpenSockConn() called with: ");
        }
        /** 尝试打开3次长连接 */
        for (int i = 0; i < 3; i++) {
            if (i != 0) {
                try {
                    Thread.sleep(1 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            /** 打开长连接 */
            asyncOpenSocketConn();
            /** 根据返回值设置长连接状态 */
            int connStatus = getConnStatus();
            if (LogUtil.isLoggable()) {
                LogUtil.e(TAG, "retryOpenSockConn() called with: " + "getConnStatus() 返回" + connStatus);
            }
            if (connStatus < 0) {
                continue;
            }
            if (LogUtil.isLoggable()) {
                LogUtil.e(TAG, "retryOpenSockConn() called with: " + "设置长连接状态为正常");
            }
            isSocketSuccess = true;
            /** 发送appList 命令 */
            String appsInfoCallbackCreate = checkAppList();
            if (!TextUtils.isEmpty(appsInfoCallbackCreate)) {
                sendMessage(appsInfoCallbackCreate);
            }
            isFirstLocation = true;
            break;
        }
    }

    private boolean isValidEsbAddress(String servNetAddr) {
        // A null or empty address fails, as does any string shorter than 10 characters.
        return !TextUtils.isEmpty(servNetAddr) && servNetAddr.length() >= 10;
    }

    private void asyncOpenSocketConn() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "asyncOpenSocketConn() called with: ");
        }
        // With no network, or with an empty device id, it returns without touching
        // isSocketSuccess.
        if (ServiceUtil.checkNet(MapbarPushService.this)) {
            DeviceInfoHelper helper = DeviceInfoHelper.getInstance(this);
            String deviceid = helper.getDeviceInfo();
            if (TextUtils.isEmpty(deviceid)) {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "The deviceid is null,mapbarpush can not connect !\n");
                }
                return;
            }
            // In ESB mode the server address is looked up up to 5 times with no delay. If none of
            // the results is valid, the cached lastServerAddr is used; if that is also invalid,
            // the attempt is abandoned. A valid result is stored in PushConfigs.ESB_ADDRESS for
            // the open call below.
            if (PushConfigs.isEsb) {
                String servNetAddr = null;
                for (int i = 0; i < 5; i++) {
                    servNetAddr = pushSocketConn.getServNetAddr(PushConfigs.ESB_SERVICE_ADDRESS);
                    if (LogUtil.isLoggable()) {
                        LogUtil.e(TAG, "the returned of servNetAddr is " + servNetAddr + "\n");
                    }
                    if (isValidEsbAddress(servNetAddr)) {
                        break;
                    }
                }

                /** 服务器地址有效, 保存*/
                if (!isValidEsbAddress(servNetAddr)) { // 如果没有获取成功
                    servNetAddr = lastServerAddr;  // 从首选项中读取次数的服务器地址
                } else {  // 获取到了有效的新地址
                    lastServerAddr = servNetAddr;  // 保存数据到首选项key：SETTINGS_SERVER_ADDR
                }
                /** 如果仍然无效,本次放弃*/
                if (!isValidEsbAddress(servNetAddr)) {
                    if (LogUtil.isLoggable()) {
                        LogUtil.e(TAG, "servNetAddr failed !\n");
                    }
                    return;
                }
                PushConfigs.ESB_ADDRESS = servNetAddr;
            }
            // A non-negative status counts as connected; a negative status is only logged.
            int status = pushSocketConn.openSocketConnect(PushConfigs.ESB_ADDRESS, deviceid);
            if (LogUtil.isLoggable()) {
                LogUtil.e(TAG, "the socket is connected , status is " + status + "!\n");
            }
            if (status >= 0) {
                isSocketSuccess = true;
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "asyncOpenSocketConn() called with:" + "isSocketSuccess= " + isSocketSuccess);
                }
            } else {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "打开长连接失败");
                }
            }
        }
    }

    /**
     * 网络环境正常， 长连接创建成功时才检查
     */
    public void checkSocket() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "checkSocket() called with: ");
        }
        // Sends the changed app list only when there is a network connection, the success flag is
        // set and the native status is non-negative; otherwise it does nothing and nothing is
        // retried.
        if (ServiceUtil.checkNet(MapbarPushService.this) && isSocketSuccess) {
            int connStatus = getConnStatus();
            if (LogUtil.isLoggable()) {
                LogUtil.e(TAG, "checkSocket() connStatus=" + connStatus);
            }
            if (connStatus >= 0) {
                // 通知服务器更新 List<AppBean> 信息
                String appsInfoCallbackCreate = checkAppList();
                if (!TextUtils.isEmpty(appsInfoCallbackCreate)) {
                    sendMessage(appsInfoCallbackCreate);
                }
            }
        }
    }

    /**
     * 获取长连接的状态
     */
    private int getConnStatus() {
        // Negative values mean disconnected throughout this class.
        return pushSocketConn.getConnStatus();
    }

    /**
     * 发送消息
     */
    public void sendMessage(String messageCallback) {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "sendMessage() called with: " + "messageCallback = [" + messageCallback + "]");
        }
        // Checks in order: network and success flag, then native status, then a non-empty message.
        // Any failure just logs and drops the message without queueing it.
        boolean net = ServiceUtil.checkNet(MapbarPushService.this);// 先检查网络是否连接
        if (net && isSocketSuccess) {
            int connStatus = getConnStatus();/** 通过返回值,检查socket的状态 */
            if (connStatus < 0) {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "the socket is disconnected ! the connStatus is " + connStatus + " ,send failed !\n");
                }
                return;
            }
            if (TextUtils.isEmpty(messageCallback)) {
                if (LogUtil.isLoggable()) {
                    LogUtil.e(TAG, "messageCallback is null,send failed !\n");
                }
                return;
            }
            pushSocketConn.sendMessage(messageCallback);
        } else {
            if (LogUtil.isLoggable())
                LogUtil.e(TAG, "sendMessage() called with: 发送消息失败,没有网络或socket创建失败 isNet = "
                        + net + ",isSocketSuccess = " + isSocketSuccess);
        }
    }

    public String checkAppList() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "checkAppList() called with: ");
        }

        PushAppDao dao = PushAppDao.getInstance(this);
        // Only apps the DAO reports as changed are included; an empty result returns null, which
        // every caller treats as nothing to send.
        List<AppBean> unRegApps = dao.queryChangedApps();
        final int size = unRegApps.size();
        if (size == 0) {
            return null;
        }
        MessageCallbackManager callbackManager = MessageCallbackManager.getInstance(this);
        String appsList = callbackManager.createAppListMessage(unRegApps);
        // Each reported app is written back through updateAppInfo with an empty string and true
        // before the caller sends the returned message.
        for (AppBean appBean : unRegApps) {
            dao.updateAppInfo(appBean.getApiKey(), "", appBean.getVersionCode(), appBean.getStatus(), true);
        }
        return appsList;
    }

    @Override
    public void onDestroy() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onDestroy() called with: ");
        }
        // Cleanup runs before unbinding. The restart below depends on the static isStopByUser,
        // which only stop() sets and start() clears.
        destory();
        super.onDestroy();
        unbindService(connection);
        if (!isStopByUser) {
            if (LogUtil.isLoggable()) {
                LogUtil.e(TAG, "服务被系统杀死,尝试重启服务 ");
            }
            // check is false, so the start request is issued without first testing whether the
            // service is running.
            start(MapbarPushService.this, false);
        }
    }

    private void destory() {
        // Both the task and the timer are cancelled, so no further status checks or reconnects are
        // scheduled from this instance.
        timerTask.cancel();
        timer.cancel();
        timer = null;
        if (!TextUtils.isEmpty(lastServerAddr)) {
            // The only place the cached server address is saved, so an address learned before the
            // process dies without onDestroy is lost.
            sharedPreferences.edit().putString("SETTINGS_SERVER_ADDR", lastServerAddr).commit();
        }
        stopForeground(true);
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
        }
        if (executor != null) {
            // shutdown lets an attempt already running finish but stops new ones; executor is then
            // null, so openSocketConn must not be called after this.
            executor.shutdown();
            executor = null;
        }
        if (mCellLocation != null) {
            mCellLocation.removeListener(locationListener);
        }
        if (pushSocketConn != null) {
            pushSocketConn.closeSocketConnect();
        }
    }

    @Override
    public void startPushDeamonService() {
        boolean runningService = ServiceUtil.isRunningService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", this);
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "runningService===" + runningService);
        }
        // Starts the daemon service only when this service is not running.
        if (!runningService) {
            ServiceUtil.startPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService", this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and returned to every client.
        if (binder == null) {
            binder = new MyBinder();
        }
        return binder;
    }

    private static boolean  isStopByUser           = false;
    private static final int NOTIFICATION_ID = 1000;

    public static void start(Context context, boolean check) {
        // With check false the service is always started; with check true it is started only if
        // not already running. Either way isStopByUser is cleared first so a later onDestroy
        // restarts it.
        if (!check || !ServiceUtil.isRunningService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", context)) {
            isStopByUser = false;
            ServiceUtil.startPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", context);
        }
    }

    /**
     * 结束服务
     */
    public static void stop(Context ctx) {
        // Set before stopping so that onDestroy sees it and does not restart the service.
        isStopByUser = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ctx.stopService(new Intent(ctx, InnerService.class));
        }
        ServiceUtil.stopPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", ctx);
    }

    private void startForegroundCompat() {
        // Below JELLY_BEAN_MR2 an empty Notification is used. From that version on, InnerService
        // is started and posts a notification with the same NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else {
            startForeground(NOTIFICATION_ID, fadeNotification(MapbarPushService.this));
            startService(new Intent(this, InnerService.class));
        }
    }

    /**
     * Enters the foreground with the shared NOTIFICATION_ID and stops itself immediately; its
     * onDestroy calls stopForeground(true), which removes the notification with that id.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(NOTIFICATION_ID, fadeNotification(InnerService.this));
            stopSelf();// 结束自己
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    // 隐藏Notification的样式
    private static Notification fadeNotification(Context context) {
        // Uses only platform resources, the default app icon and the simple_spinner_item layout,
        // so no app resources are needed.
        Notification noti = new Notification();
        noti.icon = android.R.drawable.sym_def_app_icon;
        noti.contentView = new RemoteViews(context.getPackageName(), android.R.layout.simple_spinner_item);
        return noti;
    }


    /**
     * Reports the city taken from the location extras. It only sends when the socket is up and the
     * city is non-empty, and then only on the first fix after a connection or once
     * DEFAULT_LOCATION_TIME has passed since startTimeMillis. Sending also updates
     * PushConfigs.PUSH_CITY and restarts the interval.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null || location.getExtras() == null) {
                return;
            }
            if (ServiceUtil.checkNet(MapbarPushService.this) && isSocketSuccess) {
                String city = location.getExtras().getString("city");
                if (TextUtils.isEmpty(city)) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (isFirstLocation || currentTimeMillis - startTimeMillis >= PushConfigs.DEFAULT_LOCATION_TIME) {
                    PushConfigs.PUSH_CITY = city;
                    isFirstLocation = false;
                    startTimeMillis = currentTimeMillis;
                    MessageCallbackManager instance = MessageCallbackManager.getInstance(MapbarPushService.this);
                    String locationCallback = instance.createLocationMessage(city);
                    sendMessage(locationCallback);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

}
