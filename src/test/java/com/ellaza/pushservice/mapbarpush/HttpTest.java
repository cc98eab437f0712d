package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.receiver.AllMessagePushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpTest extends HostTest {

    public static class HostAllReceiver extends AllMessagePushReceiver {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onMessageReceived(Context context, android.content.Intent intent) {
            calls.add("message " + ((MessageBean) intent.getSerializableExtra("messageBean")).getTitle());
        }

        @Override
        public void onSetPermission(Context context, String name, int code) {
            calls.add("permission " + name + " " + code);
        }

        @Override
        public void onSetTag(Context context, String tags, int code) {
            calls.add("setTag " + tags + " " + code);
        }

        @Override
        public void onDeleteTag(Context context, String tag, int code) {
            calls.add("deleteTag " + tag + " " + code);
        }

        @Override
        public void onGetTags(Context context, String tags, int code) {
            calls.add("getTags " + code);
        }
    }

    /** The switch is stored after the gateway's 200 answer, which the host's receiver gets too. */
    @Test
    public void pushOnOff() throws Exception {
        startGateway();
        Activity activity = Robolectric.buildActivity(HostActivity.class).get();
        MapbarPushInterface.setPushServicePermission(activity, false);
        waitFor("the switch off", () -> !MapbarPushInterface.getPushServicePermission(activity));
        String deviceId = prefs.getString("deviceId", "");
        assertEquals("2", gateway.permission(deviceId, API_KEY));
        waitFor("onSetPermission", () -> receiver.calls.contains("permission 2 200"));

        MapbarPushInterface.setPushServicePermission(activity, true);
        waitFor("the switch on", () -> MapbarPushInterface.getPushServicePermission(activity));
        assertEquals("1", gateway.permission(deviceId, API_KEY));
    }

    /** Tags set, deleted and listed at the gateway, each answered to both receiver bases; an empty tag sends nothing. */
    @Test
    public void tags() throws Exception {
        startGateway();
        HostAllReceiver allReceiver = new HostAllReceiver();
        app.registerReceiver(allReceiver, new IntentFilter("com.ellaza.android.pushservice.action.CALLBACK"));
        Activity activity = Robolectric.buildActivity(HostActivity.class).get();
        MapbarPushInterface.setPushTag(activity, "");
        MapbarPushInterface.setPushTag(activity, "news");
        waitFor("onSetTag news", () -> receiver.calls.contains("setTag news 200"));
        MapbarPushInterface.setPushTag(activity, "sport");
        waitFor("onSetTag sport", () -> receiver.calls.contains("setTag sport 200"));
        MapbarPushInterface.deletePushTag(activity, "news");
        waitFor("onDeleteTag", () -> receiver.calls.contains("deleteTag news 200"));
        MapbarPushInterface.getPushTagList(activity);
        waitFor("onGetTags", () -> receiver.calls.size() == 4);

        String deviceId = prefs.getString("deviceId", "");
        assertEquals(Collections.singleton("sport"), gateway.tags(deviceId, API_KEY));
        assertEquals("getTags 200 {\"code\":200,\"tags\":[\"sport\"]}", receiver.calls.get(3));
        waitFor("the other base", () -> allReceiver.calls.size() == 4);
        assertEquals(List.of("setTag news 200", "setTag sport 200", "deleteTag news 200", "getTags 200"), allReceiver.calls);
    }
}
