/*
 * Reports the outcome of a push-service request to other components as a broadcast. The integer
 * constants identify which operation the result belongs to.
 */
package com.ellaza.pushservice.mapbarpush.mannger;

import android.content.Context;
import android.content.Intent;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class HttpCallbackMannger {

    public static final int SET_PERMISSION_CODE = 0;
    public static final int SET_TAG_CODE = 1;
    public static final int DET_TAG_CODE = 2;
    public static final int GET_TAGS_CODE = 3;

    private static final String LOGTAG = LogUtil.makeLogTag(HttpCallbackMannger.class);

    /**
     * Receivers must read the extras under exactly these keys. requestCode is meant to be one of
     * the constants above, but any int is passed through without a check.
     */
    public static void createCallbackBroadcast(Context context, int requestCode, String apiKey, String name, int responseCode, String result) {
        Intent i = new Intent();
        i.putExtra("apiKey", apiKey);
        i.putExtra("RESPONSE_CODE", responseCode);
        i.putExtra("REQUEST_CODE", requestCode);
        i.putExtra("name", name);
        i.putExtra("RESULT_STR", result);
        i.setAction("com.ellaza.android.pushservice.action.CALLBACK");
        context.sendBroadcast(i);
    }
}
