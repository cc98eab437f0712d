/*
 * Turns push settings calls into GET requests: set permission, add a tag, delete a tag and list
 * tags. Each public method appends its query parameters to a base URL from PushConfigs and hands
 * off to requestJsonHttp. That method runs the request on a new thread, so callers return at once
 * and results arrive later. Each response is delivered twice, first as a callback broadcast built
 * by HttpCallbackMannger and then to the optional listener.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;
import android.net.Uri;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.mannger.HttpCallbackMannger;
import com.ellaza.pushservice.mapbarpush.net.HttpHelper;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class MapbarPushHttpProvider {

    private static final String LOGTAG =  LogUtil.makeLogTag(MapbarPushHttpProvider.class);
    private Context mContext;
    /**
     * Invoked on the request's worker thread, not on the thread that started the request.
     */
    private OnHttpProviderListener mOnHttpProviderListener;


    public MapbarPushHttpProvider(Context context) {
        mContext = context;
    }

    public void setOnHttpProviderListener(
            OnHttpProviderListener onHttpProviderListener) {
        mOnHttpProviderListener = onHttpProviderListener;
    }

    public void setPushPermission(String deviceId, String apiKey, boolean isPermission) {

        int permissionType;
        if (isPermission) {
            // Granting maps to permissionType 1 and revoking to 2; the same number is also passed
            // on as the callback's tag argument, as "1" or "2".
            permissionType = 1;
        } else {
            permissionType = 2;
        }
        String url = PushConfigs.SETTING_PERMISSION_URL
                + "deviceId=" + deviceId
                + "&apiKey=" + apiKey
                + "&permissionType=" + permissionType;

        requestJsonHttp(url, apiKey, permissionType + "", HttpCallbackMannger.SET_PERMISSION_CODE);
    }

    public void setTag(String deviceId, String apikey, String tagid) {
        String url = PushConfigs.SETTING_TAG_URL
                + "deviceId=" + deviceId
                + "&apiKey=" + apikey
                + "&name=" + Uri.encode(tagid);

        requestJsonHttp(url, apikey, tagid, HttpCallbackMannger.SET_TAG_CODE);
    }

    public void delTag(String deviceId, String apikey, String tagid) {
        String url = PushConfigs.DELETE_TAG_URL
                + "deviceId=" + deviceId
                + "&apiKey=" + apikey
                + "&name=" + Uri.encode(tagid);

        requestJsonHttp(url, apikey, tagid, HttpCallbackMannger.DET_TAG_CODE);
    }

    public void getTags(String deviceId, String apikey) {
        String url = PushConfigs.GET_TAGS_URL
                + "deviceId=" + deviceId
                + "&apiKey=" + apikey;

        // Listing tags has no tag argument, so the callback carries an empty string in that
        // position.
        requestJsonHttp(url, apikey, "", HttpCallbackMannger.GET_TAGS_CODE);
    }

    private void requestJsonHttp(final String url, final String apikey,
                                 final String tagId, final int requestCode) {
        // Each request gets its own new thread; nothing limits how many run at once or sets the
        // order in which they finish.
        Thread thread = new Thread() {

            @Override
            public void run() {
                HttpHelper.HttpResult hr = HttpHelper.get(url);
                // A null result from HttpHelper.get ends the thread silently, with no broadcast
                // and no listener call.
                if (hr != null) {
                    int responseCode =  hr.getCode();
                    String result = hr.getString();

                    // The body is read before close and reused for both deliveries; the broadcast
                    // is always sent before the listener is called.
                    HttpCallbackMannger.createCallbackBroadcast(mContext,requestCode, apikey,
                            tagId, responseCode, result);

                    hr.close();
                    if (mOnHttpProviderListener != null) {
                        mOnHttpProviderListener.onPushHttpResponse(
                                apikey, requestCode, responseCode, result);
                    }
                }
                super.run();
            }
        };
        thread.start();
    }

    public interface OnHttpProviderListener {
        void onPushHttpResponse(String apiKey, int requestCode,
                                int responseCode, String result);
    }
}
