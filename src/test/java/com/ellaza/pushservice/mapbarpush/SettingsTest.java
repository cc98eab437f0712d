package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.mannger.MessageHandleMannger;
import com.ellaza.pushservice.mapbarpush.utils.SdcardExtendUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class SettingsTest extends HostTest {

    /** The switches are stored, and a notice posted while they are off has no sound or vibration. */
    @Test
    public void soundAndVibrateSwitches() {
        assertTrue(MapbarPushInterface.getSoundPermission(app));
        MapbarPushInterface.setSoundPermission(app, false);
        MapbarPushInterface.setVibratePermission(app, false);
        assertFalse(MapbarPushInterface.getSoundPermission(app));
        assertFalse(MapbarPushInterface.getVibratePermission(app));

        ServiceManager.getInstance(Robolectric.buildActivity(HostActivity.class).get());
        MessageBean bean = new MessageBean();
        bean.setTitle("title");
        bean.setNoticeId(7);
        bean.setBellable(1);
        bean.setShakeable(1);
        MessageHandleMannger.createMessageHandle(app, 1).handleMessage(new Intent().putExtra("messageBean", bean));
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(0, notice.defaults);

        MapbarPushInterface.setSoundPermission(app, true);
        MessageHandleMannger.createMessageHandle(app, 1).handleMessage(new Intent().putExtra("messageBean", bean));
        notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(Notification.DEFAULT_SOUND, notice.defaults);

        // the notice's defaults alone alert: the handler does not vibrate again
        MapbarPushInterface.setSoundPermission(app, false);
        MapbarPushInterface.setVibratePermission(app, true);
        MessageHandleMannger.createMessageHandle(app, 1).handleMessage(new Intent().putExtra("messageBean", bean));
        notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(Notification.DEFAULT_VIBRATE, notice.defaults);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** The chosen storage's paths, sizes and state, and the choice kept in preferences. */
    @Test
    public void storageChoice() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(sdcard, 100, 40, 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(sdcard + "/", SdcardExtendUtil.getSdcardPath(app));
        assertEquals(sdcard + "/mapbar", SdcardExtendUtil.getSdcardMapbarPathNoSlash(app));
        assertEquals(100L * 4096, SdcardExtendUtil.getSdcardSize(app));
        assertEquals(30L * 4096, SdcardExtendUtil.getSdcardAvailableSize(app));
        assertEquals(Environment.MEDIA_MOUNTED, SdcardExtendUtil.getExternalStorageState(app));
        assertTrue(SdcardExtendUtil.isExsitsSdcard(app));
        assertEquals("单卡状态\n内卡路径：" + sdcard + "/\n外卡路径：不存在", SdcardExtendUtil.getSdcardInfo());

        SdcardExtendUtil.setCacheChooseState(app, SdcardExtendUtil.CHOOSE_OUTSIDE);
        assertEquals(SdcardExtendUtil.CHOOSE_OUTSIDE, SdcardExtendUtil.getCurrentChooseState(app));
        // an unknown choice falls back to the system card, which is not removable here
        SdcardExtendUtil.setCacheChooseState(app, 5);
        assertEquals(SdcardExtendUtil.CHOOSE_INSIDE, SdcardExtendUtil.getCacheChooseState(app));

        // two cards, outside chosen, but only the system card has the mapbar folder: the choice is made again
        File sdcard2 = new File(System.getenv("SECONDARY_STORAGE"));
        ShadowEnvironment.setExternalStorageState(sdcard2, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(sdcard2, 200, 80, 60);
        new File(sdcard, "mapbar").mkdirs();
        assertEquals(sdcard + "/", SdcardExtendUtil.getSdcardPath(app));
    }
}
