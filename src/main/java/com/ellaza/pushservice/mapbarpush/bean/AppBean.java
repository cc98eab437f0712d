/*
 * Plain data holder for one app row, with a device id, an API key, a version code and an int
 * status, each behind a getter and setter that check nothing, so any string field may be null.
 */
package com.ellaza.pushservice.mapbarpush.bean;

/**
 * One AppInfo row as the app list reports it.
 */
public class AppBean {
    private String deviceId;
    private String apiKey;
    private String versionCode;
    private int status;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getApiKey() { return apiKey; }
    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
