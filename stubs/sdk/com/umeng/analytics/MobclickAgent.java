/*
 * Stand-in for the analytics SDK's MobclickAgent, which would send events to an outside
 * analytics service. Here an event is only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event: " + eventId);
    }
}
