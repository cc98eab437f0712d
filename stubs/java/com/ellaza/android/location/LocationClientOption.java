/*
 * Stand-in for the maker's location SDK (see LocationClient): the options CellLocation sets. Only
 * the scan spans are used, as the update intervals of Android's providers.
 */
package com.ellaza.android.location;

public class LocationClientOption {
    public enum HostType { WIRELESS }

    long scanSpanGPS;
    long scanSpanNetWork;

    public void setPriority(int priority) {
    }

    public void setScanSpanGPS(long millis) {
        scanSpanGPS = millis;
    }

    public void setScanSpanNetWork(long millis) {
        scanSpanNetWork = millis;
    }

    public void setResultType(int resultType) {
    }

    public void setHostType(HostType hostType) {
    }

    public void setGPSCoorType(String coorType) {
    }
}
