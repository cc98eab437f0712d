/*
 * Decrypts and routes push broadcasts to the abstract callbacks that a client subclass implements.
 * onReceive takes one of three paths. An encrypted "message" extra is decoded with the "key" extra
 * and parsed into a MessageBean, then given a notice id, handled and acknowledged. A serialized
 * "messageBean" extra with the click action is acknowledged and may launch the Intent carried in
 * "realIntent". The CALLBACK action is passed to handleCallbackMethod for the tag and permission
 * results. The first two paths act only when the bean's api key equals the device's, and both send
 * acknowledgements through sendCallbackPushBroadcast.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.mannger.HttpCallbackMannger;
import com.ellaza.pushservice.mapbarpush.mannger.MessageCallbackManager;
import com.ellaza.pushservice.mapbarpush.mannger.MessageHandleMannger;
import com.ellaza.pushservice.mapbarpush.notice.handle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoHelper;
import com.ellaza.pushservice.mapbarpush.utils.DesUtils;
import com.ellaza.pushservice.mapbarpush.utils.JsonUtil;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.MakeNoticeId;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

/**
 * 广播接收类，客户端需要继承这个类，实现相应的方法。
 */
public abstract class MessagePushReceiver extends BroadcastReceiver {

    private static final String TAG = "MessagePushReceiver";
    private static final String LOGTAG = LogUtil.makeLogTag(MessagePushReceiver.class);
    private SharedPreferences sharedPreferences;
    MessageBean messageBean;
    Context mBaseContext;
    public static int id2 = 0;
    /**
     * Static, so a notice id assigned while one receiver instance handles a message is still
     * visible to the instance that later handles the click broadcast.
     */
    public static int id = 0;
    static boolean hasdelete = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept because it is also used after the handlers and callbacks
        // run, to send broadcasts and start an activity. If it is null, the broadcast is dropped
        // before anything is read from it.
        mBaseContext = context.getApplicationContext();
        if (mBaseContext == null) {
            return;
        }
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onReceive() called with: " + "action = [" + intent.getAction() + "], "
                    + "intent = [" + intent + "]");
        }
        sharedPreferences =
                mBaseContext.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
        // Every message and click is compared against this key. Beans carrying any other api key,
        // or none, are ignored without a callback or acknowledgement.
        String localApikey = DeviceInfoHelper.getInstance(mBaseContext).getApiKey();
        String action = intent.getAction();
        // The order of checks matters: a "message" extra wins over a "messageBean" extra, and the
        // CALLBACK action is only looked at when neither extra is present.
        if (intent.getStringExtra("message") != null) {
            String message = intent.getStringExtra("message");
            String key = intent.getStringExtra("key");
            // When the JSON cannot be turned into a bean, apiKey stays null and the equals test
            // below fails, so nothing is dispatched.
            message = DesUtils.decodeMessage(message, key);
            MessageBean tempMessageBean = JsonUtil.json2bean(message);
            String apiKey = tempMessageBean == null ? null : tempMessageBean.getApiKey();
            if (localApikey.equals(apiKey)) {
                // 创建noticeID
                id = MakeNoticeId.getNoticeId(mBaseContext);
                tempMessageBean.setNoticeId(id);

                // The parsed bean is written back into the incoming intent as a Serializable
                // "messageBean" extra, so the handle receives the original extras and the bean
                // together.
                Bundle bundle = new Bundle();
                bundle.putSerializable("messageBean", tempMessageBean);
                intent.putExtras(bundle);
                if ("com.ellaza.android.pushservice.action.MESSAGE".equals(action)) {
                    if (tempMessageBean != null) {
                        // The message type selects which BaseMessageHandle processes the intent.
                        // It runs before the acknowledgement and the subclass callback.
                        BaseMessageHandle baseMessageHandle = MessageHandleMannger.createMessageHandle(mBaseContext, tempMessageBean.getMessageType());
                        baseMessageHandle.handleMessage(intent);
                        MessageCallbackManager messageCallbackManager = MessageCallbackManager.getInstance(mBaseContext);
                        // The response type is set on the bean before createReceivedMessage builds
                        // the callback text from it. The click path uses 4 in the same way.
                        tempMessageBean.setResponseType(3);
                        String callbackMessage = messageCallbackManager.createReceivedMessage(tempMessageBean); // 创建接收到消息的callback回调消息
                        sendCallbackPushBroadcast(mBaseContext, callbackMessage);

                        // Type 1 goes to onNotificationReceived together with the bean, and type 2
                        // to onMessageReceived. Any other type is still handled and acknowledged
                        // but reaches no subclass callback.
                        if (tempMessageBean.getMessageType() == 1) {
                            // 分发通知栏消息
                            onNotificationReceived(mBaseContext, tempMessageBean.getTitle(),
                                    tempMessageBean.getContent(),
                                    tempMessageBean.getCustomContent(), tempMessageBean);
                        } else if (tempMessageBean.getMessageType() == 2) {
                            onMessageReceived(mBaseContext, tempMessageBean.getTitle(),
                                    tempMessageBean.getContent(),
                                    tempMessageBean.getCustomContent());
                        }
                    }
                }
            }
        }
        // 当类型为消息栏，且用户点击消息栏
        else if (intent.getSerializableExtra("messageBean") != null) {
            id2 = id;
            MessageBean messageBean = (MessageBean) intent.getSerializableExtra("messageBean");
            String apikey = messageBean.getApiKey();
            if (localApikey.equals(apikey)) {
                if ("com.ellaza.android.pushservice.action.notification.CLICK".equals(action)) {
                    if (messageBean != null) {
                        // The notice id comes from the clicked bean rather than from the static
                        // id, so the id reported matches the notification that was tapped.
                        id2 = messageBean.getNoticeId();
                        MessageCallbackManager messageCallbackManager = MessageCallbackManager.getInstance(mBaseContext);
                        messageBean.setResponseType(4);
                        String callbackMessage = messageCallbackManager.createReceivedMessage(messageBean);
                        sendCallbackPushBroadcast(mBaseContext, callbackMessage);
                        onNotificationClicked(mBaseContext, messageBean.getTitle(),
                                messageBean.getContent(), messageBean.getCustomContent(),
                                messageBean.getNoticeId());
                        // The carried intent is launched only when checkCurrentActivity returns
                        // false. Otherwise the click is reported to onNotificationClicked alone.
                        boolean checkCurrentActivity = ServiceUtil
                                .checkCurrentActivity(mBaseContext, mBaseContext.getPackageName());
                        if (!checkCurrentActivity) {
                            Intent start_intent = intent.getParcelableExtra("realIntent");
                            if (start_intent != null && isLaunchableActivity(mBaseContext, start_intent)) {
                                // The URI grant flags are cleared so that starting the carried
                                // intent passes on no read, write, persistable or prefix URI
                                // grants that it may hold.
                                start_intent.setFlags(start_intent.getFlags()
                                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                mBaseContext.startActivity(start_intent);
                            }
                        }

                    }

                }
            }
        } else if (action.equals("com.ellaza.android.pushservice.action.CALLBACK")) {
            // 回调意图
            handleCallbackMethod(mBaseContext, intent);
        }
    }

    /**
     * 接收透传消息
     * @param context
     * @param message       接收到的透传消息内容
     * @param customContent 自定义内容
     */
    public abstract void onMessageReceived(Context context, String message, String content,
            String customContent);

    /**
     * 消息栏消息到达。此类型消息到达并不能证明用户已经收到消息。
     *
     * @param context
     * @param message       接收到的消息内容
     * @param customContent extras属性
     */
    public abstract void onNotificationReceived(Context context, String message, String content,
            String customContent, MessageBean messageBean);

    /**
     * 消息栏消息被点击。
     *
     * @param context
     * @param message       接收到的消息内容
     * @param customContent extras属性
     * @param noticeId      唯一标识
     */
    public abstract void onNotificationClicked(Context context, String message, String content,
            String customContent, int noticeId);

    /**
     * 设置权限状态
     *
     * @param context
     * @param code
     * @param reason
     */
    public abstract void onSetPermission(Context context, String message, int code, String reason);

    /**
     * 设置标签状态
     *
     * @param context
     * @param code
     * @param reason
     */
    public abstract void onSetTag(Context context, String message, int code, String reason);

    /**
     * 删除标签状态
     *
     * @param context
     * @param code
     * @param reason
     */
    public abstract void onDeleteTag(Context context, String message, int code, String reason);

    /**
     * 获取标签状态
     *
     * @param context
     * @param code
     * @param reason
     */
    public abstract void onGetTags(Context context, String message, int code, String reason);


    /**
     * The intent is resolved through the PackageManager. It counts as launchable only when it
     * resolves to an activity whose exported flag is set; with no match the result is false.
     */
    private boolean isLaunchableActivity(Context context, Intent target) {
        ActivityInfo info = target.resolveActivityInfo(context.getPackageManager(), 0);
        return info != null && info.exported;
    }

    /**
     * Wraps the callback text in a broadcast whose action and extra key are both the SUCCEED
     * string.
     */
    private void sendCallbackPushBroadcast(Context context, String message) {

        Intent intent = new Intent();

        intent.putExtra("com.ellaza.android.pushservice.action.SUCCEED", message);
        intent.setAction("com.ellaza.android.pushservice.action.SUCCEED");
        context.sendBroadcast(intent);
    }

    /**
     * 处理广播返回结果。
     *
     * @param context
     * @param intent
     */
    private void handleCallbackMethod(Context context, Intent intent) {
        // Missing extras default to 0 or null. A request code that matches none of the
        // HttpCallbackMannger constants is ignored.
        int REQUEST_CODE = intent.getIntExtra("REQUEST_CODE", 0);
        int RESPONSE_CODE = intent.getIntExtra("RESPONSE_CODE", 0);
        // The "name" extra is what the subclass receives as the message argument.
        String message = intent.getStringExtra("name");
        String reason = intent.getStringExtra("RESULT_STR");
        switch (REQUEST_CODE) {
            case HttpCallbackMannger.SET_PERMISSION_CODE:
                onSetPermission(context, message, RESPONSE_CODE, reason);
                break;
            case HttpCallbackMannger.SET_TAG_CODE:
                onSetTag(context, message, RESPONSE_CODE, reason);
                break;
            case HttpCallbackMannger.DET_TAG_CODE:
                onDeleteTag(context, message, RESPONSE_CODE, reason);
                break;
            case HttpCallbackMannger.GET_TAGS_CODE:
                onGetTags(context, message, RESPONSE_CODE, reason);
            default:
                break;
        }
    }

}
