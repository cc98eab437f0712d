/*
 * Hands out increasing notification ids kept in the mapbarpush_preferences file, so numbering
 * continues across restarts.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MakeNoticeId {
    static int noticeId;
    public static int getNoticeId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
        noticeId = sp.getInt("NoticeId", 0);
        // An unset value (0) or Integer.MAX_VALUE restarts at 1: stored 5 gives 6, stored
        // MAX_VALUE gives 1, so an id is never 0.
        if (noticeId < Integer.MAX_VALUE && noticeId != 0) {
            noticeId++;
        } else {
            noticeId = 1;
        }
        sp.edit().putInt("NoticeId", noticeId).commit();
        return noticeId;

    }
}
