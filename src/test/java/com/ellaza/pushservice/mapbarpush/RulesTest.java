package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.utils.JsonUtil;
import com.ellaza.pushservice.mapbarpush.utils.MakeNoticeId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends HostTest {

    void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("nothing", () -> System.currentTimeMillis() >= end);
    }

    /** Notice ids count up from 1 and start again after Integer.MAX_VALUE. */
    @Test
    public void noticeIds() {
        assertEquals(1, MakeNoticeId.getNoticeId(app));
        assertEquals(2, MakeNoticeId.getNoticeId(app));
        prefs.edit().putInt("NoticeId", Integer.MAX_VALUE).commit();
        assertEquals(1, MakeNoticeId.getNoticeId(app));
    }

    /** A message's missing keys keep their defaults; text that is not JSON gives no message. */
    @Test
    public void messageJson() {
        MessageBean bean = JsonUtil.json2bean("{\"messageId\":\"m\",\"messageType\":2,\"publishTime\":\"2026-12-01 08:00:00\"}");
        assertEquals("m", bean.getMessageId());
        assertEquals(2, bean.getMessageType());
        assertEquals("2026-12-01 08:00:00", bean.getTime());
        assertNull(bean.getTitle());
        assertEquals(0, bean.getClearable());
        assertNull(JsonUtil.json2bean("not json"));
    }

    /** Without the gateway's answer the push switch keeps its value, and no callback comes. */
    @Test
    public void switchWaitsForTheAnswer() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).get();
        MapbarPushInterface.setPushServicePermission(activity, false);
        idleFor(1000);
        assertTrue(MapbarPushInterface.getPushServicePermission(activity));
        assertTrue(receiver.calls.isEmpty());
    }

    /** With the gateway down the channel stays closed until the next connectivity change finds it up. */
    @Test
    public void channelOpensOnTheNextConnectivityChange() throws Exception {
        String deviceId = register();
        create(MapbarPushService.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(2500);
        startGateway();
        idleFor(500);
        assertTrue(gateway.sent(deviceId).isEmpty());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the channel", () -> gateway.sent(deviceId).size() == 2);
    }
}
