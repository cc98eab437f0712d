/*
 * Wraps a location client that is configured once in the constructor, then exposes start, stop and
 * listener registration through ICellLocation. All options are set before start, so enableLocation
 * runs with this fixed configuration.
 */
package com.ellaza.pushservice.mapbarpush.location;

import android.content.Context;
import android.location.LocationListener;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;

public class CellLocation implements ICellLocation {
	private LocationClient mLocationClient;

	public CellLocation(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.setForbidNetLocBack(true);
		LocationClientOption locationClientOption = new LocationClientOption();
		// These option values are passed to the client as they stand, and the client alone
		// interprets them.
		locationClientOption.setPriority(273);
		locationClientOption.setScanSpanGPS(500L);
		locationClientOption.setScanSpanNetWork(15000L);
		locationClientOption.setResultType(2);
		locationClientOption.setHostType(LocationClientOption.HostType.WIRELESS);
		locationClientOption.setGPSCoorType("wd");
		// The option is applied here, before any start() call, so a changed setting only takes
		// effect in a new instance.
		mLocationClient.setOption(locationClientOption);
	}

	@Override
	public void enableLocation() {
		mLocationClient.start();
	}

	@Override
	public void disableLocation(LocationListener lis){
	  // stop() halts the single shared client.
	  mLocationClient.stop();
	}

	@Override
	public void addListener(LocationListener listener) {
		mLocationClient.addListener(listener);
	}

	@Override
	public void removeListener(LocationListener listener) {
		mLocationClient.removeListener(listener);
	}
}
