/*
 * Offers a static entry point for the push feature. Each call either fetches the ServiceManager
 * singleton and delegates to it, or reads and writes flags in the preference file named by
 * PushConfigs.SHARED_PREFERENCE_NAME. The push-permission flag is written by ServiceManager only
 * after the server replies. The sound and vibrate flags are written here directly and stay local.
 * Every getter treats a missing key as true.
 */
package com.ellaza.pushservice.mapbarpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MapbarPushInterface {
	static boolean isDbCache = true;


	/**
	 * Sends a broadcast to this app alone that carries the bean under the "messageBean" extra. The
	 * receiver must read the same key.
	 */
	public static void deleteNotification(Context context, MessageBean messageBean) {
		Intent intent = new Intent();
		intent.setAction("com.ellaza.android.pushservice.action.notification.DELETE");
		intent.setPackage(context.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageBean", messageBean);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
		// Runs after the broadcast and calls getNoticeId, so messageBean must not be null.
		Log.e("666", "delete" + messageBean.getNoticeId());
	}
	/**
	 * 初始化并启动推送服务
	 * @param context
	 */
	public static void init(Context context) {
		// ServiceManager keeps the context from its first getInstance call, and later contexts are
		// ignored. startWork does its work on a new thread, so init returns before registration
		// and service start finish.
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.startWork();
	}


	public static void stop(Context context) {
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		// Also asynchronous. Services stop only if registration succeeds and the main push service
		// is running.
		mServiceManager.stopWork();
	}
	
	
	
	/**
	 * 是否开启debug模式，当前不做处理
	 */
	public static  void setDebug(boolean param){}
	
	
	/**
	 * 设置推送服务开关
	 * @param context
	 * @param isEnabled  true开启，false关闭
	 */
	public static void setPushServicePermission(Context context, boolean isEnabled) {
		// No preference is written here. ServiceManager stores the flag only when the server
		// response contains "200", so getPushServicePermission may still return the old value
		// right after this call.
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.setPushPermission(isEnabled);
	}
	
	
	/**
	 * 获取推送服务开关
	 * @param context
	 * @return false 关闭，true开启/默认开启
	 */
	public static boolean getPushServicePermission(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns true on first use, before any successful permission request has stored a value.
		return prefs.getBoolean(PushConfigs.SETTINGS_NOTIFICATION_ENABLED, true);
	}
	
	
	/**
	 * 设置声音开关
	 * @param context
	 * @param isEnabled true开启，默认开启；false关闭；
	 */
	public static void setSoundPermission(Context context, boolean isEnabled) {
		SharedPreferences prefs = context.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored. The value is stored on
		// the device only.
		prefs.edit().putBoolean(PushConfigs.SETTINGS_SOUND_ENABLED, isEnabled).commit();
	}
	
	
	/**
	 *  获取声音开关
	 * @param context
	 * @return false 关闭，true开启/默认开启
	 */
	public static boolean getSoundPermission(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PushConfigs.SETTINGS_SOUND_ENABLED, true);
	}

	
	/**
	 * 设置震动开关
	 * @param context
	 * @param isEnabled true开启，默认开启；false关闭；
	 */
	public static void setVibratePermission(Context context, boolean isEnabled) {
		SharedPreferences prefs = context.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PushConfigs.SETTINGS_VIBRATE_ENABLED, isEnabled).commit();
	}
	
	
	
	/**
	 *  获取震动开关
	 * @param context
	 * @return false 关闭，true开启/默认开启
	 */
	public static boolean getVibratePermission(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PushConfigs.SETTINGS_VIBRATE_ENABLED, true);
	}

	
	
	/**
	 * 设置推送标签
	 * @param tagId 推送标签
	 */
	public static void setPushTag(Context context, String tagId) {
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		// Runs registration on the calling thread, which may write preferences and the app
		// database. Empty tags are dropped without notice.
		mServiceManager.setTag(tagId);
	}
	
	
	
	/**
	 * 删除推送标签
	 * @param tagId 推送标签
	 */
	public static  void deletePushTag(Context context, String tagId) {
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		mServiceManager.delTag(tagId);
	}
	
	
	
	/**
	 * 获取推送标签
	 */
	public static  void getPushTagList(Context context) {
		ServiceManager mServiceManager = ServiceManager.getInstance(context);
		// Returns nothing. Any tag list from the server is handled inside MapbarPushHttpProvider
		// and is not passed back to this caller.
		mServiceManager.getTags();
	}
		
}
