/*
 * Bridges a native push-socket library to Java. The native methods resolve the server address,
 * open and connect the channel, close it, report its status and send text. The two Java callbacks,
 * messageReceived and disconnectCall, hand incoming data and disconnect notices to one listener.
 * That listener is held in a static field, so setting it through any instance replaces it for all
 * instances. It must be set before either callback runs, since both callbacks call it directly.
 */
package com.ellaza.jniclient;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class JniClientChannel{

	private static final String	TAG		= "JniClientChannel";
	
	/**
	 * Created eagerly when the class loads, so the null check in getInstence does not create a
	 * second instance.
	 */
	private static JniClientChannel jniClientChannel = new JniClientChannel();
	
	private static OnMessageReceivedTransmitListener mOnMessageReceivedTransmitListener;

	public static JniClientChannel getInstence(){
		if (jniClientChannel == null) {
			jniClientChannel = new JniClientChannel();
		}
		return jniClientChannel;
	}
	
	public interface OnMessageReceivedTransmitListener{
		void messageReceivedTransmit(String alertInfo);
		void disconnectCall();
	}
	
	/**
	 * Replaces any earlier listener; only one receiver gets the forwarded messages.
	 */
	public void setOnMessageReceivedTransmitListener(OnMessageReceivedTransmitListener listener) {
		mOnMessageReceivedTransmitListener = listener;
	}
	/**
	 * 获取目标地址，包括服务域名或者ip地址
	 * 
	 */
	public native String getServNetAddr(String host);

    /**
     * 
     * 准备收取推送消息；
     * @param srcAddr  备用字段，可以传端口；
     * @param address  服务地址，包含端口
     * 
     * @return 0: ok, other: error
     */
    public native int open(String srcAddr, String address);
    
	/**
	 * 启动连接服务，收发数据
	 * 
	 * @param ip  服务器ip地址
	 * @param port 服务器端口
	 * @return 0: ok, other: error
	 */
	public native int connectService(String ip, int port);
	
	/**
	 * 关闭连接服务，退出收发数据
	 * 
	 */
	public native void close();
	
	/**
	 * 获得连接状态
	 */
	public native int getConnStatus();

	public native int sendMessage(String message);
	
	/**
	 * 接收socket的回调，此方法回调到java端获取的数据;
	 * 
	 * @param msg
	 *            消息：值对象
	 */
	public void messageReceived(byte msg[]) {
		if (LogUtil.isLoggable()) {
			LogUtil.e(TAG, "messageReceived() called with: message = [" + new String(msg) + "]");
		}
		// The bytes are decoded with the platform default charset, the same decoding used for the
		// log line above.
		String alertInfo = new String(msg);
		//接收到的信息转交给监听者；
		mOnMessageReceivedTransmitListener.messageReceivedTransmit(alertInfo);
    }	
	
	/*
	 * 掉线通知的回调，直接通知上一层
	 */
	public void disconnectCall() {
		if (LogUtil.isLoggable()) {
			LogUtil.e(TAG, "disconnectCall() called with: ");
		}
		mOnMessageReceivedTransmitListener.disconnectCall();
	}
}
