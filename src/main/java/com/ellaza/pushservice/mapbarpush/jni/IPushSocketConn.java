/*
 * Contract for the push connection: it looks up a server address by service name, opens a link for
 * a device id and returns an int result, sends text upstream, can reconnect to a given host and
 * port, and reports an int status. Incoming traffic reaches the IPushSocketConnListener set
 * through the first method.
 */
package com.ellaza.pushservice.mapbarpush.jni;

/**
 * The push channel as MapbarPushService uses it.
 */
public interface IPushSocketConn {
    void setOnPushSocketConnListener(IPushSocketConnListener pushSocketConnListener);

    String getServNetAddr(String szEsbService);

    int openSocketConnect(String szEsbService, String deviceId);

    void closeSocketConnect();

    void sendMessage(String messageCallback);

    void reSocketConnect(String host, int port);

    int getConnStatus();
}
