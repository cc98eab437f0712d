/*
 * Base receiver that apps extend to get pushed messages and the outcomes of permission and tag
 * requests. onReceive routes by action. The callback action is unpacked into a request code, a
 * response code and a name, and these go to the matching abstract method. Any other intent is
 * passed on only if it carries a MessageBean under "messageBean". Subclasses implement the five
 * callbacks, and every one receives the application context.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.mannger.HttpCallbackMannger;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

/**
 * PUSH消息接收器.
 * 需要先在其Manifest中定义自己的广播接收器，例如：
 * <receiver android:name="XXX" android:exported="false">
 * <intent-filter>
 * <!-- 用于接收请求结果回调的广播 -->
 * <action android:name="com.ellaza.android.pushservice.action.CALLBACK"/>
 * </intent-filter>
 * </receiver>
 */


public abstract class AllMessagePushReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(AllMessagePushReceiver.class);


    /**
     * 消息的透传方法
     *
     * @param context
     * @param intent  @see intent.getSerializableExtra("messageBean") ->MessageBean
     */
    public abstract void onMessageReceived(Context context, Intent intent);

    /**
     * 设置Permission请求的结果回调
     *
     * @param context
     * @param responsecallback ...规定的状态码
     */
    public abstract void onSetPermission(Context context, String name, int responsecallback);

    /**
     * 设置Tag请求的结果回调
     *
     * @param context
     * @param responsecallback ...规定的状态码
     */
    public abstract void onSetTag(Context context, String tags, int responsecallback);

    /**
     * 删除Tag请求的结果回调
     *
     * @param context
     * @param responsecallback ...规定的状态码
     */
    public abstract void onDeleteTag(Context context, String tag, int responsecallback);

    /**
     * 获取Tags请求的结果回调
     *
     * @param context
     * @param responsecallback ...规定的状态码
     */
    public abstract void onGetTags(Context context, String tags, int responsecallback);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every callback gets the application context, not the context the receiver was given.
        Context mBaseContext = context.getApplicationContext();
        try {
            // The extra is read before the action is checked, so a value under "messageBean" that
            // is not a MessageBean throws here even on callback intents, and the catch below
            // swallows it.
            MessageBean message = (MessageBean) intent.getSerializableExtra("messageBean");
            String action = intent.getAction();

            if ("com.ellaza.android.pushservice.action.CALLBACK".equals(action)) {
                handleCallbackMethod(mBaseContext, intent);
            } else if (message != null) {
                // The whole intent is passed on, not the decoded bean, so subclasses read the bean
                // back from it themselves.
                onMessageReceived(mBaseContext, intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送 消息已经接受的广播
    private void sendCallbackPushBroadcast(Context mBaseContext, String message) {
        Intent sendIntent = new Intent();
        sendIntent.putExtra("com.ellaza.android.pushservice.action.SUCCEED", message);
        sendIntent.setAction("com.ellaza.android.pushservice.action.SUCCEED");
        mBaseContext.sendBroadcast(sendIntent);
    }

    //处理分发各接口的回调
    private void handleCallbackMethod(Context context, Intent intent) {
        // Missing extras default to 0 for both codes. A request code that matches none of the
        // HttpCallbackMannger constants is ignored and no callback runs.
        int requestcode = intent.getIntExtra("REQUEST_CODE", 0);
        int responsecode = intent.getIntExtra("RESPONSE_CODE", 0);
        // The single "name" extra goes to whichever callback matches, whatever that request put in
        // it.
        String tagName = intent.getStringExtra("name");
        switch (requestcode) {
            case HttpCallbackMannger.SET_PERMISSION_CODE:
                onSetPermission(context, tagName, responsecode);
                break;
            case HttpCallbackMannger.SET_TAG_CODE:
                onSetTag(context, tagName,  responsecode);
                break;
            case HttpCallbackMannger.DET_TAG_CODE:
                onDeleteTag(context, tagName,  responsecode);
                break;
            case HttpCallbackMannger.GET_TAGS_CODE:
                onGetTags(context, tagName, responsecode);
                break;
        }
    }
}
