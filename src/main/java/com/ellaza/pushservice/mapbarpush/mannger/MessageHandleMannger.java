/*
 * Factory that maps a push message's int type to the handler object that processes it.
 */
package com.ellaza.pushservice.mapbarpush.mannger;

import android.content.Context;

import com.ellaza.pushservice.mapbarpush.notice.handle.BaseMessageHandle;
import com.ellaza.pushservice.mapbarpush.notice.handle.InfomationMessageHandle;
import com.ellaza.pushservice.mapbarpush.notice.handle.NoticeMessageHandle;

public class MessageHandleMannger {

    /**
     * 1 通知框消息，2 透传消息
     */
    public static BaseMessageHandle createMessageHandle(Context context, int messageType) {
        if (messageType == 1) {
            return new NoticeMessageHandle(context);
        } else if (messageType == 2) {
            return new InfomationMessageHandle(context);
        }
        // Every type other than 1 and 2 falls through to null, so callers must check the result
        // before calling handleMessage.
        return null;
    }
}
