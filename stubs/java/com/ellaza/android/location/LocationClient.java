/*
 * Stand-in for the maker's location SDK, which can't be had here: it hands the fixes of Android's
 * LocationManager, extras included, to the added listeners. Network fixes are left out when
 * setForbidNetLocBack(true) is set.
 */
package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient implements LocationListener {
    private final LocationManager mLocationManager;
    private final List<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mForbidNetLocBack;

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setForbidNetLocBack(boolean forbid) {
        mForbidNetLocBack = forbid;
    }

    public void setOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.scanSpanGPS, 0,
                    this, Looper.getMainLooper());
            if (!mForbidNetLocBack) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        mOption.scanSpanNetWork, 0, this, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            // no location permission or provider: no fixes
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(this);
    }

    public void addListener(LocationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        for (LocationListener listener : mListeners) {
            listener.onLocationChanged(location);
        }
    }
}
