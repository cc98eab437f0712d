/*
 * Bridges the push logic to a shared native socket channel obtained as a singleton. Outgoing calls
 * (address lookup, open, close, send, reconnect, status) go straight to the channel and return its
 * results unchanged. Incoming messages and disconnect events arrive through the channel callback
 * and are passed to one registered IPushSocketConnListener. When logging is enabled, every
 * outgoing call is traced at error level.
 */
package com.ellaza.pushservice.mapbarpush.jni;

import com.ellaza.jniclient.JniClientChannel;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class PushSocketConn implements IPushSocketConn, JniClientChannel.OnMessageReceivedTransmitListener {
    private static final String TAG = "PushSocketConn";
    private JniClientChannel mJniClientChannel;

    public PushSocketConn() {
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "PushSocketConn() called with: ");
        }
        // The constructor registers this object as the channel's receive listener, so channel
        // events come back through messageReceivedTransmit and disconnectCall.
        mJniClientChannel = JniClientChannel.getInstence();
        mJniClientChannel.setOnMessageReceivedTransmitListener(this);
    }

    /**
     * This stays null until setOnPushSocketConnListener is called, and both callbacks check for
     * that first.
     */
    private IPushSocketConnListener mIPushSocketConnListener ;


    @Override
    public void setOnPushSocketConnListener(IPushSocketConnListener pushSocketConnListener){
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "setOnPushSocketConnListener() called with: pushSocketConnListener = [" + pushSocketConnListener + "]");
        }
        mIPushSocketConnListener = pushSocketConnListener;
    }

    @Override
    public String getServNetAddr(String szEsbService) {
        String serNetAddr = mJniClientChannel.getServNetAddr(szEsbService);
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "getServNetAddr() called with: param  = [" + szEsbService + "],result = [" + serNetAddr + "]");
        }
        return serNetAddr;
    }

    @Override
    public int openSocketConnect(String szEsbService, String deviceId) {
        // The status code is whatever the channel returns, and its meaning is set by the channel.
        int connStatus = mJniClientChannel.open(szEsbService, deviceId);
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "openSocketConnect() called with: param =szEsbService = [" + szEsbService + "], deviceId = [" + deviceId + "],result = [" + connStatus + "]");
        }
        return connStatus;
    }

    @Override
    public void closeSocketConnect() {
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "closeSocketConnect() called with: ");
        }
        mJniClientChannel.close();
    }

    @Override
    public void sendMessage(String messageCallback) {
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "sendMessage() called with: messageCallback = [" + messageCallback + "]");
        }
        mJniClientChannel.sendMessage(messageCallback);
    }

    @Override
    public void reSocketConnect(String host, int port) {
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "reSocketConnect() called with: host = [" + host + "], port = [" + port + "]");
        }
        // Reconnecting uses an explicit host and port, not the service name that openSocketConnect
        // takes.
        mJniClientChannel.connectService(host, port);
    }

    @Override
    public int getConnStatus() {
        if(LogUtil.isLoggable()){
            LogUtil.e(TAG, "getConnStatus() called with: ");
        }
        return mJniClientChannel.getConnStatus();
    }

    @Override
    public void messageReceivedTransmit(String message) {
        // A message that arrives before a listener is set is not forwarded anywhere, so register
        // the listener before opening the connection.
        if (mIPushSocketConnListener != null){
            mIPushSocketConnListener.onMessageReceived(message);
        }
    }

    @Override
    public void disconnectCall() {
        if (mIPushSocketConnListener != null){
            mIPushSocketConnListener.onDisconnectCall();
        }
    }
}
