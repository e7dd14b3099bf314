/*
 * Application subclass that keeps itself as a static context for code that has no Context of its
 * own, and initializes WebApiUtils when the process starts.
 */
package com.sydefen.custom.core;

import android.app.Application;
import android.content.Context;

public class YJApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // sContext is assigned before initialize runs, so getContext already returns this
        // application during that call.
        sContext = this;
        WebApiUtils.getInstance().initialize(this);
    }

    public static Context getContext() {
        return sContext;
    }
}
