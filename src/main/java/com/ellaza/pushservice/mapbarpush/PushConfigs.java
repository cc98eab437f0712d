/*
 * Holds shared constants for the push code: the preference file name and keys, server addresses,
 * request URLs, service class names and broadcast actions. Several fields are not final and can be
 * reassigned while the app runs. The URL constants are built from HOST_ADDRESS once, when the
 * class initializes. Reassigning HOST_ADDRESS later does not change them.
 */
package com.ellaza.pushservice.mapbarpush;

/**
 * 文件描述 常用接口设置
 * 
 */

public class PushConfigs {

    public static final boolean isDebug = false;
    public static boolean isEsb = true;
    public static String DEFAULT_APIKEY = "";
    /**
     * MapbarPushInterface and ServiceManager both open this file, so the flags they read and write
     * stay in one place.
     */
    public static final String SHARED_PREFERENCE_NAME = "mapbarpush_preferences";


    public static String WHAT_ACTIVITY_NAME = "what_activity_name";
    public static String PUSH_CITY = "";

    public static final String ESB_SERVICE_ADDRESS = "push-gateway.example:6001";

    /**
     * Mutable copy of ESB_SERVICE_ADDRESS. The final field keeps the original value if this one is
     * reassigned.
     */
    public static String ESB_ADDRESS = "push-gateway.example:6001";

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    public static long DEFAULT_LOCATION_TIME = 30 * 60 * 1000L;

    public static String HOST_ADDRESS = "http://push-gateway.example/pushapi/";

    public static final String SETTING_PERMISSION_URL = HOST_ADDRESS + "device/permission?";
    public static final String SETTING_TAG_URL = HOST_ADDRESS + "tag/setAppTag?";
    public static final String DELETE_TAG_URL = HOST_ADDRESS + "tag/deleteAppTag?";
    public static final String GET_TAGS_URL = HOST_ADDRESS + "tag/getAppTags?";
    /**
     * Fully qualified class names, which ServiceManager passes to ServiceUtil when checking or
     * stopping these services.
     */
    public static final String PUSH_SERVICE_NAME = "com.ellaza.pushservice.mapbarpush.service.MapbarPushService";
    public static final String PUSH_DAEMON_SERVICE_NAME = "com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService";

    //网络变化广播
    public static final String NET_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    //收到推送消息回执
    public static final String SUCCEED_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.SUCCEED";

    //发送app的列表
    public static final String SEND_APP_LIST_ACTION = "com.ellaza.android.pushservice.action.APPLIST";


    // 设置类型常量定义
    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

    /**
     * Read with a default of true, so sound counts as enabled until it is set.
     */
    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

    public static final String SETTINGS_SERVER_ADDR = "SETTINGS_SERVER_ADDR";
}
