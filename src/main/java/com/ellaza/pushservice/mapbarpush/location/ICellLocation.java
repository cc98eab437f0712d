/*
 * Defines a location source that can be started and stopped, and that Android LocationListener
 * callbacks can attach to or detach from.
 */
package com.ellaza.pushservice.mapbarpush.location;

import android.location.LocationListener;

public interface ICellLocation {
	void enableLocation();

	void disableLocation(LocationListener lis);

	void addListener(LocationListener lis);

	void removeListener(LocationListener lis);
}
