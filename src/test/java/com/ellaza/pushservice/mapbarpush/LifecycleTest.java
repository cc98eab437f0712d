package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import aidl.com.tools.keeplive.ILocalInterface;
import aidl.com.tools.keeplive.IRemoteInterface;

import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.receiver.MapbarPushServiceReceiver;
import com.ellaza.pushservice.mapbarpush.service.KeepLiveService;
import com.ellaza.pushservice.mapbarpush.service.LocalService;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class LifecycleTest extends HostTest {

    /** The AppInfo row of a package: apiKey, status, changed; null when there is none. */
    String appInfo(String packageName) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/mapbar/mapbarpush.db",
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT apiKey, status, changed FROM AppInfo WHERE packageName=?", new String[]{packageName})) {
            return c.moveToFirst() ? c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) : null;
        } finally {
            db.close();
        }
    }

    /** Registration stored, the app's row, the services and the job started; the service in front, bound to LocalService. */
    @Test
    public void registerAndStart() throws Exception {
        String deviceId = register();
        assertEquals(32, deviceId.length());
        assertEquals(API_KEY, prefs.getString("apiKey", ""));
        assertFalse(prefs.getString("deviceName", "").isEmpty());
        assertEquals(API_KEY + " 1 1", appInfo(app.getPackageName()));
        waitFor("LocalService asked to start", () -> startedServices().contains(LocalService.class.getName()));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(KeepLiveService.class.getName(), job.getService().getClassName());

        MapbarPushService service = create(MapbarPushService.class).get();
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(app).getBoundServiceConnections().get(0).getClass().getName().contains("MapbarPushService"));
        assertEquals("MapbarPushService", IRemoteInterface.Stub.asInterface(service.onBind(new Intent())).getName());
        LocalService local = create(LocalService.class).get();
        assertEquals("LocalService", ILocalInterface.Stub.asInterface(local.onBind(new Intent())).getName());
    }

    /** With the push service already running, init makes it check its channel, which sends changed apps. */
    @Test
    public void initWhileRunningChecksSocket() throws Exception {
        String deviceId = openChannel();
        running(MapbarPushService.class);
        PushAppDao.getInstance(app).updateAppInfoBypackageName(API_KEY, app.getPackageName(), "2", 1, false);
        MapbarPushInterface.init(Robolectric.buildActivity(HostActivity.class).get());
        waitFor("the changed app list", () -> upstream(deviceId, "\"type\":5").size() == 2);
    }

    /** stop stops the services and cancels the jobs; the stopped push service does not start itself again. */
    @Test
    public void stop() {
        register();
        ServiceController<MapbarPushService> service = create(MapbarPushService.class);
        running(MapbarPushService.class);
        MapbarPushInterface.stop(app);
        List<String> stopped = new ArrayList<>();
        waitFor("the services stopped", () -> {
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
                stopped.add(intent.getComponent().getClassName());
            }
            return stopped.contains(LocalService.class.getName());
        });
        assertTrue(stopped.contains(MapbarPushService.class.getName()));
        assertTrue(stopped.contains(MapbarPushDaemonService.class.getName()));
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());

        startedServices().clear();
        services.remove(service);
        service.destroy();
        assertFalse(startedServices().contains(MapbarPushService.class.getName()));
    }

    /** deleteNotification cancels the notice and sends its type-4 receipt upstream. */
    @Test
    public void deleteNotification() throws Exception {
        String deviceId = openChannel();
        gateway.push(deviceId, "{\"messageId\":\"m7\",\"messageType\":1,\"apiKey\":\"" + API_KEY + "\",\"title\":\"Gone\"}");
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notice", () -> receiver.bean != null);
        MapbarPushInterface.deleteNotification(app, receiver.bean);
        waitFor("the delete receipt", () -> upstream(deviceId, "\"type\":4").size() == 1);
        assertTrue(upstream(deviceId, "\"type\":4").get(0).contains("m7"));
        assertNull(shadowOf(notices).getNotification(receiver.bean.getNoticeId()));
    }

    /** A listed app installed gets its row, a removed one is marked; each change goes upstream; others change nothing. */
    @Test
    public void appsInstalledAndRemoved() throws Exception {
        String deviceId = openChannel();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.versionName = "3.1";
        shadowOf(app.getPackageManager()).installPackage(maps);
        startedServices().clear();
        List<Object> updates = new ArrayList<>();
        PushAppDao.getInstance(app).addObserver((dao, arg) -> updates.add(dao));

        new MapbarPushServiceReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        assertTrue(startedServices().contains(MapbarPushService.class.getName()));
        assertFalse(updates.isEmpty());
        waitFor("the list with the new app", () -> upstream(deviceId, "0123456789abcdef0123456789abcdef").size() == 1);
        assertTrue(upstream(deviceId, "0123456789abcdef").get(0).contains("\"status\":1,\"versionCode\":\"3.1\""));

        new MapbarPushServiceReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertNull(appInfo("com.example.other"));

        new MapbarPushServiceReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        waitFor("the list with the removed app", () -> upstream(deviceId, "0123456789abcdef").size() == 2);
        assertTrue(upstream(deviceId, "0123456789abcdef").get(1).contains("\"status\":2"));
        assertEquals("0123456789abcdef0123456789abcdef 2 0", appInfo("com.example.maps"));
    }

    /** The job starts the services only when the push service is not running; the daemon starts it; a kill restarts it. */
    @Test
    public void keepAlive() {
        KeepLiveService job = create(KeepLiveService.class).get();
        running(MapbarPushService.class);
        assertFalse(job.onStartJob(null));
        assertTrue(startedServices().isEmpty());
        running();
        assertTrue(job.onStartJob(null));
        assertTrue(startedServices().contains(MapbarPushService.class.getName()));
        assertTrue(startedServices().contains(LocalService.class.getName()));

        startedServices().clear();
        create(MapbarPushDaemonService.class);
        assertEquals(List.of(MapbarPushService.class.getName()), startedServices());

        ServiceController<MapbarPushService> push = create(MapbarPushService.class);
        startedServices().clear();
        services.remove(push);
        push.destroy();
        assertTrue(startedServices().contains(MapbarPushService.class.getName()));
    }
}
