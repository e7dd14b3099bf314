/*
 * Stand-in for the update SDK's UmengUpdateAgent, which would ask an outside update service for a
 * newer app version. No such service is reachable here, so every check answers "no update"
 * (status 1) to the listener that is set, if any.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sListener;

    /**
     * Ignored; the real flag toggles the automatic update dialog.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        answer();
    }

    public static void forceUpdate(Context context) {
        answer();
    }

    private static void answer() {
        Log.i("UmengUpdateAgent", "no update service here: no update");
        if (sListener != null) {
            sListener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
        }
    }
}
