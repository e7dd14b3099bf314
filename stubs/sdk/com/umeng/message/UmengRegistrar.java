/*
 * Stand-in for the push SDK's registrar. No push service registers this device here, so it has no
 * registration id.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return null;
    }
}
