/*
 * Builds the JSON strings that report device state back to the server. There are three kinds: the
 * installed app list (type 5), a region report (type 6), and a receipt for a delivered message,
 * whose type comes from the message itself. Each builder first looks up the device id and returns
 * an empty string when there is none or when JSON building fails, so callers must treat an empty
 * result as nothing to send. One process-wide instance holds the context and the preferences file.
 */
package com.ellaza.pushservice.mapbarpush.mannger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCallbackManager {
    private static MessageCallbackManager instance;
    private String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private Context mContext;
    private SharedPreferences sharedPreferences;

    /**
     * The constructor is package-private, so code outside this package gets the instance through
     * getInstance.
     */
    MessageCallbackManager(Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("mapbarpush_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that concurrent first calls create only one instance. The
     * context from the first call is kept, and contexts passed later are ignored.
     */
    public synchronized static MessageCallbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCallbackManager(context);
        }
        return instance;
    }

    public String createAppListMessage(List<AppBean> appBeans) {
        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        // If no device name is stored, the empty default is sent as the name.
        String deviceName = sharedPreferences.getString("deviceName", "");
        try {
            JSONObject object = new JSONObject();
            object.put("type", 5);
            object.put("deviceId", deviceId);
            object.put("deviceName", deviceName);
            JSONArray jsonArray = new JSONArray();
            // Two apps, for example, produce an appList array of two objects, each holding apiKey,
            // status and versionCode. A null list throws NullPointerException, which the
            // JSONException handler does not catch.
            for (AppBean appBean : appBeans) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("apiKey", appBean.getApiKey());
                jsonObject.put("status", appBean.getStatus());
                jsonObject.put("versionCode", appBean.getVersionCode());
                jsonArray.put(jsonObject);
            }
            object.put("appList", jsonArray);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String createLocationMessage(String regionName) {
        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("type", 6);
            object.put("deviceId", deviceId);
            object.put("regionName", regionName);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String createReceivedMessage(MessageBean messageBean) {
        String deviceId = DeviceInfoHelper.getInstance(mContext).getDeviceInfo();
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            // The formatter is built without a time zone, so the time is in the device's default
            // zone.
            String time = transferLongToDate(DATE_FORMAT, System.currentTimeMillis());
            // The receipt type comes from the bean's response type, so the server can tell
            // different kinds of receipt apart.
            object.put("type", messageBean.getResponseType());
            object.put("apiKey", messageBean.getApiKey());
            object.put("messageId", messageBean.getMessageId());
            object.put("deviceId", deviceId);
            object.put("time", time);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance, which is not
     * thread-safe, is shared between callers.
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }
}
