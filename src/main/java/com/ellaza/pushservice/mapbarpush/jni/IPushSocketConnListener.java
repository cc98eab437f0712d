/*
 * Callback pair for the push connection: one call per message text received, and one call when the
 * link drops.
 */
package com.ellaza.pushservice.mapbarpush.jni;

/**
 * Receives what the push channel delivers.
 */
public interface IPushSocketConnListener {
    void onMessageReceived(String message);

    void onDisconnectCall();
}
