/*
 * Handles pass-through messages, which show no notification. The encoded payload and its key are
 * taken from the intent, decoded, and parsed into a MessageBean. The bean's shake and bell flags
 * then decide whether the device vibrates or plays the default notification sound. The global
 * notification switch and the separate sound and vibrate settings come from the base class. This
 * handler also listens for playback completion so that the player can be released.
 */
package com.ellaza.pushservice.mapbarpush.notice.handle;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.utils.DesUtils;
import com.ellaza.pushservice.mapbarpush.utils.JsonUtil;

/**
 * <p>
 *     透传消息
 */
public class InfomationMessageHandle extends BaseMessageHandle implements MediaPlayer.OnCompletionListener {
    private Context mContext;
    public InfomationMessageHandle(Context context){
        super(context);
        mContext = context;
    }

    @Override
    public void handleMessage(Intent intent) {
        // If there is no message extra, nothing happens. The key is passed on as received, even
        // when it is null.
        String message = intent.getStringExtra("message");
        String key = intent.getStringExtra("key");
        if (message != null) {
            String decodeMsg = DesUtils.decodeMessage(message, key);
            MessageBean messageBean= JsonUtil.json2bean(decodeMsg);
            vibratorSoundOn(messageBean.getShakeable(),messageBean.getBellable());
        }
    }

    /**
     * Plays the default notification sound and vibrates, but only when notifications are enabled.
     * Each part is further gated by its own setting and the message's own flag.
     */
    private void vibratorSoundOn(int shakeable, int bellable) {
        MediaPlayer mp = null;
        try {
            if (!isNotificationEnabled()) {
                //没打开通知
                return;
            }
            // Sound plays only when the user setting is on and bellable is exactly 1. Any other
            // flag value stays silent.
            if (isNotificationSoundEnabled() && bellable == 1) {
                // The player is released in onCompletion once the sound ends, or below on failure.
                mp = new MediaPlayer();
                mp.setOnCompletionListener(this);
                mp.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                mp.prepare();
                mp.start();
            }
            if (isNotificationVibrateEnabled() && shakeable == 1) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // With the pattern {0, 400, 0, 400}, there is no initial delay, then 400 ms on, 0
                // ms off and 400 ms on, so the device buzzes for about 800 ms without a break. A
                // repeat index of -1 plays the pattern once.
                long[] pattern = new long[]{0, 400, 0, 400};
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // mp is non-null here only when the failure happened after the player was created.
            if (mp != null) {
                mp.release();
            }
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
