/*
 * Parses a push message JSON string into a MessageBean, copying each known key that is present
 * through its setter and leaving absent keys at the bean's defaults. A null input, malformed JSON,
 * or a present key whose value cannot be read as the requested type all give a null result.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.support.annotation.Nullable;

import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String LOGTAG = LogUtil.makeLogTag(JsonUtil.class);

    /**
     * json转到javabean
     */
    public static @Nullable MessageBean json2bean(String json) {
        // A null input skips parsing and falls through to return null.
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                MessageBean messageBean = new MessageBean();
                // Every field is guarded by has(), so a missing key is skipped; getInt still
                // throws if a key holds a non-numeric string, for example "shakeable":"yes".
                if (jsonObject.has("messageId"))
                    messageBean.setMessageId(jsonObject.getString("messageId"));
                if (jsonObject.has("messageType"))
                    messageBean.setMessageType(jsonObject.getInt("messageType"));
                if (jsonObject.has("apiKey"))
                    messageBean.setApiKey(jsonObject.getString("apiKey"));
                if (jsonObject.has("title"))
                    messageBean.setTitle(jsonObject.getString("title"));
                if (jsonObject.has("icon"))
                    messageBean.setIcon(jsonObject.getString("icon"));
                if (jsonObject.has("content"))
                    messageBean.setContent(jsonObject.getString("content"));
                if (jsonObject.has("customContent"))
                    messageBean.setCustomContent(jsonObject.getString("customContent"));
                if (jsonObject.has("shakeable"))
                    messageBean.setShakeable(jsonObject.getInt("shakeable"));
                if (jsonObject.has("bellable"))
                    messageBean.setBellable(jsonObject.getInt("bellable"));
                if (jsonObject.has("clearable"))
                    messageBean.setClearable(jsonObject.getInt("clearable"));
                // The JSON key publishTime is stored through setTime, so the key and setter names
                // differ here.
                if (jsonObject.has("publishTime"))
                    messageBean.setTime(jsonObject.getString("publishTime"));

                return messageBean;

            } catch (JSONException e) {
                // The exception is only printed; the partly filled bean is dropped and null is
                // returned below.
                e.printStackTrace();
            }
        }
        return null;
    }


}
