/*
 * End-to-end tests of the push channel against an in-process gateway. Each test first opens the
 * channel through HostTest, then drives pushes, drops, clicks or location fixes from the gateway
 * or the platform shadows. Results are checked in two places: the lines the device sent upstream,
 * and the callbacks the HostReceiver recorded. Waits poll until an expected upstream line appears,
 * because the library works asynchronously.
 */
package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class ChannelTest extends HostTest {

    /** The gateway sees the device id, then the app list of the registered app; unchanged apps are not sent again. */
    @Test
    public void opensChannelAndSendsAppList() throws Exception {
        String deviceId = openChannel();
        // The device's first upstream line is its bare device id.
        assertEquals(deviceId, gateway.sent(deviceId).get(0));
        String appList = gateway.sent(deviceId).get(1);
        // The second line is the app list, a type-5 message that must carry the registered API key
        // and status 1.
        assertTrue(appList, appList.contains("\"type\":5") && appList.contains(API_KEY) && appList.contains("\"status\":1"));

        gateway.drop(deviceId);
        // After the drop, the service reconnects and sends its id again, so the id appears twice.
        waitFor("the device id again", () -> Collections.frequency(gateway.sent(deviceId), deviceId) == 2);
        // The sleep gives a second app list time to arrive if one were sent. The count of one then
        // shows that unchanged apps are not resent on reconnect.
        Thread.sleep(300);
        assertEquals(1, upstream(deviceId, "\"type\":5").size());
    }

    /** A type-1 push becomes a notification and a receipt; a type-2 push reaches onMessageReceived; another app's push is ignored. */
    @Test
    public void deliversPushes() throws Exception {
        String deviceId = openChannel();
        // A second package registers for the same MESSAGE action. Its list must stay empty, which
        // shows the library's broadcast stays within the host package.
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(otherApp);
        List<Intent> otherAppGot = new CopyOnWriteArrayList<>();
        app.createPackageContext(otherApp.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otherAppGot.add(intent);
            }
        }, new IntentFilter("com.ellaza.android.pushservice.action.MESSAGE"));
        // A push that is not JSON must be dropped without breaking the channel, because m1 is
        // still expected afterwards.
        gateway.push(deviceId, "not json");
        gateway.push(deviceId, "{\"messageId\":\"m1\",\"messageType\":1,\"apiKey\":\"" + API_KEY
                + "\",\"title\":\"Traffic\",\"content\":\"Jam on the ring road\",\"clearable\":1}");
        // Waiting for the receipt also means m1's handling has finished before the callbacks and
        // notices are checked.
        waitFor("the receipt of m1", () -> upstream(deviceId, "\"messageId\":\"m1\"").size() == 1);
        assertTrue(upstream(deviceId, "\"messageId\":\"m1\"").get(0).contains("\"type\":3"));
        // Index 0 belongs to m1, which shows the bad push produced no callback.
        assertEquals("notification Traffic Jam on the ring road", receiver.calls.get(0));
        assertTrue(otherAppGot.isEmpty());
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notice = notices.getNotification(1);
        // The push set clearable to 1, so the notice must not carry the ongoing flag.
        assertEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals("Traffic", shadowOf(notice).getContentTitle());
        assertEquals("Jam on the ring road", shadowOf(notice).getContentText());

        gateway.push(deviceId, "{\"messageId\":\"m2\",\"messageType\":2,\"apiKey\":\"other-app-key-0123456789abcdef\",\"title\":\"x\"}");
        gateway.push(deviceId, "{\"messageId\":\"m3\",\"messageType\":2,\"apiKey\":\"" + API_KEY + "\",\"title\":\"Fuel\",\"content\":\"Prices\"}");
        // The test relies on pushes being handled in order, so once m3's receipt is in, m2 has
        // already been dealt with.
        waitFor("the receipt of m3", () -> upstream(deviceId, "\"messageId\":\"m3\"").size() == 1);
        assertEquals("message Fuel Prices", receiver.calls.get(1));
        // Only m1 and m3 produced callbacks. m2's foreign API key gave neither a callback nor a
        // receipt.
        assertEquals(2, receiver.calls.size());
        assertTrue(upstream(deviceId, "m2").isEmpty());

        // With the push switch off, m4 is still acknowledged upstream, but the assertion below
        // expects no notice posted at id 3.
        MapbarPushInterface.setPushServicePermission(app, false);
        waitFor("push switched off", () -> !MapbarPushInterface.getPushServicePermission(app));
        gateway.push(deviceId, "{\"messageId\":\"m4\",\"messageType\":1,\"apiKey\":\"" + API_KEY + "\",\"title\":\"Off\"}");
        waitFor("the receipt of m4", () -> upstream(deviceId, "\"messageId\":\"m4\"").size() == 1);
        assertEquals(null, notices.getNotification(3));
    }

    /** A click on the notice sends a type-4 receipt, calls onNotificationClicked and opens the host's activity when it is not in front. */
    @Test
    public void notificationClick() throws Exception {
        String deviceId = openChannel();
        // The host activity is declared exported in the package manager so the library can find an
        // activity to open on click.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = app.getPackageName();
        activity.name = HostActivity.class.getName();
        activity.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // The host process is reported as cached, so checkCurrentActivity returns false and the
        // click must start the activity.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        HttpTest.HostAllReceiver allReceiver = new HttpTest.HostAllReceiver();
        app.registerReceiver(allReceiver, new IntentFilter("com.ellaza.android.pushservice.action.notification.CLICK"));
        gateway.push(deviceId, "{\"messageId\":\"m5\",\"messageType\":1,\"apiKey\":\"" + API_KEY + "\",\"title\":\"Open me\"}");
        // A second notice is posted so the click must be tied to the right notice. Waiting for
        // notice 2 ensures both are up before the click.
        gateway.push(deviceId, "{\"messageId\":\"m8\",\"messageType\":1,\"apiKey\":\"" + API_KEY + "\",\"title\":\"Later\"}");
        waitFor("the notices", () -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2) != null);

        // Firing the first notice's content intent stands in for the user's tap.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).contentIntent.send();
        waitFor("the click receipt", () -> upstream(deviceId, "\"type\":4").size() == 1);
        // The type-4 receipt names m5, the clicked notice, and not m8.
        assertTrue(upstream(deviceId, "\"type\":4").get(0).contains("m5"));
        // Indexes 0 and 1 are the notification callbacks for m5 and m8. The click callback
        // follows, with notice id 1.
        assertEquals("clicked Open me 1", receiver.calls.get(2));
        // The extra receiver on the CLICK action must have exactly one entry, for m5 only.
        assertEquals(List.of("message Open me"), allReceiver.calls);
        assertEquals(HostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A fix with a city, and a LOCATION broadcast, each send a type-6 report with the city. */
    @Test
    public void locationReport() throws Exception {
        String deviceId = openChannel();
        // The city travels in the fix's extras under "city", and the report carries it as
        // regionName.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Bundle extras = new Bundle();
        extras.putString("city", "Beijing");
        fix.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor("the fix's report", () -> upstream(deviceId, "\"type\":6").size() == 1);
        assertTrue(upstream(deviceId, "\"type\":6").get(0).contains("\"regionName\":\"Beijing\""));

        // a later fix within 30 minutes is not reported
        extras.putString("city", "Shanghai");
        fix.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The LOCATION broadcast is reported even inside the window that holds back the second
        // fix.
        app.sendBroadcast(new Intent("com.ellaza.android.pushservice.action.LOCATION").putExtra("currentCity", "Tianjin"));
        waitFor("the broadcast's report", () -> upstream(deviceId, "\"regionName\":\"Tianjin\"").size() == 1);
        // This is checked after Tianjin's report arrived, so the earlier Shanghai fix has had its
        // chance to be sent.
        assertTrue(upstream(deviceId, "Shanghai").isEmpty());
    }

    /** When the gateway drops the device, the service reopens the channel and pushes arrive again. */
    @Test
    public void reconnectsAfterDrop() throws Exception {
        String deviceId = openChannel();
        gateway.drop(deviceId);
        waitFor("the device id again", () -> Collections.frequency(gateway.sent(deviceId), deviceId) == 2);
        // gateway.push is retried as the wait condition until it succeeds, because the device may
        // not have reattached yet.
        waitFor("the push after the drop", () -> gateway.push(deviceId,
                "{\"messageId\":\"m6\",\"messageType\":2,\"apiKey\":\"" + API_KEY + "\",\"title\":\"Back\"}"));
        waitFor("the receipt of m6", () -> upstream(deviceId, "m6").size() == 1);
        // The push had no content, so the recorded callback text ends in "null".
        assertEquals("message Back null", receiver.calls.get(0));
    }
}
