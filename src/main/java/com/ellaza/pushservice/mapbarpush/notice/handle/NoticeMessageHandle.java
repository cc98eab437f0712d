/*
 * Turns a MessageBean delivered in an intent into a status-bar notification. Priority and the
 * ongoing flag come from the bean's clearable flag. Default sound and vibration are chosen by
 * combining the user's settings with the bean's flags. Tapping the notification sends a one-shot
 * broadcast, restricted to this app's package, that carries both the bean and an intent for the
 * activity named in preferences. Nothing is posted when notifications are turned off.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

/**
 * <p>
 * 通知框消息
 */
public class NoticeMessageHandle extends BaseMessageHandle implements MediaPlayer.OnCompletionListener {
    private static final String LOGTAG = LogUtil.makeLogTag(NoticeMessageHandle.class);
    private NotificationManager notificationManager;
    private SharedPreferences sharedPreferences;
    private Context mContext;

    public NoticeMessageHandle(Context context) {
        super(context);
        mContext = context;
        sharedPreferences = getSharedPreferences();
        notificationManager = getNotificationManager();
    }

    @Override
    public void handleMessage(Intent intent) {
        // The intent must carry extras with a Serializable bean under "messageBean". Without
        // extras, getExtras returns null and this line throws.
        MessageBean messageBean = (MessageBean) intent.getExtras().getSerializable("messageBean");
        // The notification's defaults carry its sound and vibration.
        showNotification(messageBean);
    }

    /**
     * 震动和声音
     */
    private void vibratorSoundOn(int shakeable, int bellable) {
        try {
            if (!isNotificationEnabled()) {
                //没打开通知
                return;
            }
            if (isNotificationSoundEnabled()) {
                // On success, the player is released in onCompletion.
                MediaPlayer mp = new MediaPlayer();
                mp.setOnCompletionListener(this);
                mp.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                mp.prepare();
                mp.start();
            }
            if (isNotificationVibrateEnabled()) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern gives no delay and then two 400 ms pulses with no gap between them,
                // played once because the repeat index is -1.
                long[] pattern = new long[]{0, 400, 0, 400};
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示通知栏
     */
    private void showNotification(MessageBean messageBean) {
        // If notifications are turned off, no notification is built and only a warning is logged.
        if (isNotificationEnabled()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(getNotificationIcon());
            builder.setContentTitle(messageBean.getTitle());
            builder.setContentText(messageBean.getContent());
            builder.setTicker(messageBean.getTitle());
            // When clearable is 1, the notification gets high priority and can be swiped away. Any
            // other value, for example 0, gives default priority and an ongoing notification that
            // the user cannot dismiss.
            if (messageBean.getClearable() == 1) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            // Auto-cancel still removes the notification when it is tapped, even when it is
            // ongoing.
            builder.setAutoCancel(true); // 是否可以移除当通知点击后
            builder.setOngoing(messageBean.getClearable() != 1);
            //处理声音和震动
            int shakeable = messageBean.getShakeable();
            int bellable = messageBean.getBellable();
            // 设置默认的声音和振动
            if (isNotificationSoundEnabled() && isNotificationVibrateEnabled()) {
                if (shakeable == 1 && bellable == 1) {
                    // 使用所有默认值，比如声音，震动，闪屏灯等
                    builder.setDefaults(Notification.DEFAULT_ALL);
                } else {
                    if (shakeable == 1) {//震动
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    } else if (bellable == 1) {//声音
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                }
            } else {
                // At most one setting is on in this branch, so at most one setDefaults call runs.
                // The bean's flags are not checked here, so with sound on and bellable 0 the
                // notification still gets DEFAULT_SOUND.
                if (isNotificationSoundEnabled()) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
                if (isNotificationVibrateEnabled()) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
            }
            try {
                String activityName = sharedPreferences.getString(PushConfigs.WHAT_ACTIVITY_NAME, "");
                // If the stored name does not resolve to a class, ClassNotFoundException skips
                // everything below, and the notification is built but never posted.
                Class<?> activity = Class.forName(activityName);
                Intent activityIntent = new Intent(mContext, activity);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Intent clickIntent = new Intent();
                // The activity intent travels inside the click broadcast, so whatever handles the
                // click can start it.
                clickIntent.putExtra("realIntent", activityIntent);
                Bundle bundle = new Bundle();
                bundle.putSerializable("messageBean", messageBean);
                clickIntent.putExtras(bundle);
                clickIntent.setAction("com.ellaza.android.pushservice.action.notification.CLICK");
                // Restricting the broadcast to this package means only this app's receiver gets
                // the click.
                clickIntent.setPackage(mContext.getPackageName());
                // Using noticeId as the request code keeps the pending intents of different
                // notices apart, and FLAG_ONE_SHOT lets each one fire only once.
                PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, messageBean.getNoticeId(), clickIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(contentIntent);
                // Posting again with a noticeId already in use replaces the earlier notification
                // that has the same id.
                notificationManager.notify(messageBean.getNoticeId(), builder.build());
                Log.e("666","显示通知栏"+messageBean.getNoticeId());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            if (LogUtil.isLoggable()) {
                LogUtil.w(LOGTAG, "Notificaitons disabled.");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
