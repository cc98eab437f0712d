/*
 * Binds to MapbarPushService when created and, whenever that connection drops, starts and rebinds
 * it, which keeps the push service alive while this service exists. The binder it returns is an
 * ILocalInterface stub whose getName reports "LocalService". KeepLiveService starts it after
 * restarting the push service.
 */
package com.ellaza.pushservice.mapbarpush.service;

import aidl.com.tools.keeplive.ILocalInterface;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocalService extends Service {
    private MyBinder mBinder;
    private MyConnection mConnection;

    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new MyBinder();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mConnection == null) {
            mConnection = new MyConnection();
        }
        Intent serviceIntent = new Intent(this, MapbarPushService.class);
        // Flags of 0 mean the bind does not create MapbarPushService. It only attaches when that
        // service is already running or starts later.
        bindService(serviceIntent, mConnection, 0);

    }

    class MyBinder extends ILocalInterface.Stub {
        @Override
        public String getName() throws RemoteException {
            return "LocalService";
        }
    }


    class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // startService comes first because the rebind with flags of 0 would not create the
            // service by itself.
            startService(new Intent(LocalService.this, MapbarPushService.class));
            bindService(new Intent(LocalService.this, MapbarPushService.class), mConnection, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the connection opened in onCreate, which otherwise stays bound to
        // MapbarPushService.
        unbindService(mConnection);
        super.onDestroy();
    }


}
