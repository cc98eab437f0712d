/*
 * Robolectric base that plays the host app around the library. Before each test it resets the
 * library's static singletons, which would otherwise carry over between tests. It also sets the
 * apiKey meta-data and registers a receiver that records every callback. The helpers register
 * through MapbarPushInterface, create the services the library asked to start, fake the
 * running-service list, and run the gateway on loopback. After each test, created services and the
 * gateway are shut down.
 */
package com.ellaza.pushservice.mapbarpush;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.db.AppInfoSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.AppSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoHelper;
import com.ellaza.pushservice.mapbarpush.receiver.MessagePushReceiver;
import com.ellaza.pushservice.mapbarpush.service.KeepLiveManager;
import com.ellaza.pushservice.mapbarpush.service.MapbarPushService;
import com.ellaza.pushservice.mapbarpush.utils.SdcardExtendUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pushgateway.PushGateway;

/**
 * The host app's part: its apiKey meta-data, activity and receiver, creating the services that
 * were asked to start, and the gateway on loopback. The library's classes do the rest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Put into the host's meta-data. ChannelTest expects this key in the app list and in pushes
     * meant for the host.
     */
    static final String API_KEY = "5cc0514801dacdef467dc5896ab18e3f";

    Application app;
    SharedPreferences prefs;
    HostReceiver receiver = new HostReceiver();
    PushGateway gateway;
    /**
     * Every service built through create, kept so that tearDownHost can destroy it.
     */
    final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * A cumulative record of start requests, filled by startedServices as it drains the shadow's
     * queue.
     */
    final List<String> started = new ArrayList<>();

    public static class HostActivity extends Activity {
    }

    /**
     * Each callback is recorded as one line of text, such as "clicked Open me 1", so tests can
     * compare whole strings in arrival order.
     */
    public static class HostReceiver extends MessagePushReceiver {
        /**
         * A concurrent list, so the test thread can read it while callbacks are being added.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Holds the MessageBean of the most recent notification callback.
         */
        MessageBean bean;

        @Override
        public void onMessageReceived(Context context, String message, String content, String customContent) {
            calls.add("message " + message + " " + content);
        }

        @Override
        public void onNotificationReceived(Context context, String message, String content, String customContent, MessageBean messageBean) {
            bean = messageBean;
            calls.add("notification " + message + " " + content);
        }

        @Override
        public void onNotificationClicked(Context context, String message, String content, String customContent, int noticeId) {
            calls.add("clicked " + message + " " + noticeId);
        }

        @Override
        public void onSetPermission(Context context, String message, int code, String reason) {
            calls.add("permission " + message + " " + code);
        }

        @Override
        public void onSetTag(Context context, String message, int code, String reason) {
            calls.add("setTag " + message + " " + code);
        }

        @Override
        public void onDeleteTag(Context context, String message, int code, String reason) {
            calls.add("deleteTag " + message + " " + code);
        }

        @Override
        public void onGetTags(Context context, String message, int code, String reason) {
            calls.add("getTags " + code + " " + reason);
        }
    }

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // the library's singletons outlive a test in Robolectric's one sandbox
        AppInfoSQLiteHelper dbHelper = ReflectionHelpers.getStaticField(AppInfoSQLiteHelper.class, "dbHelper");
        // The previous database helper is closed before its reference is cleared, so the next test
        // opens a fresh one.
        if (dbHelper != null) {
            dbHelper.close();
        }
        ReflectionHelpers.setStaticField(AppInfoSQLiteHelper.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(AppSQLiteHelper.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(PushAppDao.class, "mPushAppDao", null);
        ReflectionHelpers.setStaticField(ServiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ServiceManager.class, "isDbCache", true);
        ReflectionHelpers.setStaticField(DeviceInfoHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageCallbackManager.class, "instance", null);
        ReflectionHelpers.setStaticField(KeepLiveManager.class, "manager", null);
        ReflectionHelpers.setStaticField(SdcardExtendUtil.class, "mIsChooseState", -1);
        Bundle metaData = new Bundle();
        metaData.putString("apiKey", API_KEY);
        // The apiKey is written into the host package's application meta-data, so the key is
        // present without a manifest entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        IntentFilter filter = new IntentFilter("com.ellaza.android.pushservice.action.MESSAGE");
        filter.addAction("com.ellaza.android.pushservice.action.notification.CLICK");
        filter.addAction("com.ellaza.android.pushservice.action.CALLBACK");
        // One receiver is registered for the message, click and callback actions, so every
        // callback kind is recorded in one list.
        app.registerReceiver(receiver, filter);
    }

    @After
    public void tearDownHost() throws IOException {
        // Services are destroyed in reverse creation order, so the last one created is stopped
        // first.
        Collections.reverse(services);
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // The gateway is null in tests that never started it.
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Robolectric runs posted main-thread work only when the looper is idled, so each
            // round drains it before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets the library's background threads and the gateway make
                // progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** MapbarPushInterface.init from the host's activity; returns the device id. */
    String register() {
        MapbarPushInterface.init(Robolectric.buildActivity(HostActivity.class).get());
        // Registration counts as done once the isRegister flag is stored.
        waitFor("registration", () -> prefs.getBoolean("isRegister", false));
        // Robolectric records the start request but does not create the service. The test creates
        // it later with create.
        waitFor("the push service asked to start", () -> startedServices().contains(MapbarPushService.class.getName()));
        return prefs.getString("deviceId", "");
    }

    /** The services asked to start, since the last clear. */
    List<String> startedServices() {
        // The shadow hands out each start intent only once, so they are appended here and earlier
        // requests stay visible.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    /** Creates a service as Android would, after it was asked to start; destroyed after the test. */
    <T extends android.app.Service> ServiceController<T> create(Class<T> service) {
        // create runs onCreate. For a BasePushService, this also requests its partner service.
        ServiceController<T> controller = Robolectric.buildService(service).create();
        services.add(controller);
        return controller;
    }

    /** What the system reports as running. */
    void running(Class<?>... classes) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> cls : classes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            list.add(info);
        }
        // This replaces the list that ServiceUtil.isRunningService reads through ActivityManager.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** The gateway on the ports that the test run's settings point the library at. */
    void startGateway() throws IOException {
        String serverAddr = System.getenv("MAPBARPUSH_SERVER_ADDR");
        gateway = new PushGateway(Integer.parseInt(serverAddr.substring(serverAddr.lastIndexOf(':') + 1)),
                Integer.getInteger("http.proxyPort"));
        gateway.start();
    }

    /** Registers, creates the push service and opens its channel to the gateway; returns the device id. */
    String openChannel() throws IOException {
        startGateway();
        String deviceId = register();
        create(MapbarPushService.class);
        // The connectivity broadcast is sent only after the service exists, so the service sees
        // the network change. The wait below is what proves the channel opened.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two lines means both the device id and the app list have arrived.
        waitFor("the app list upstream", () -> gateway.sent(deviceId).size() >= 2);
        return deviceId;
    }

    /** The lines the device sent upstream that hold this text. */
    List<String> upstream(String deviceId, String text) {
        List<String> lines = new ArrayList<>();
        // The scan runs on a copy, so lines the gateway adds meanwhile do not disturb the loop.
        for (String line : new ArrayList<>(gateway.sent(deviceId))) {
            if (line.contains(text)) {
                lines.add(line);
            }
        }
        return lines;
    }
}
