package com.xy.sxsdk.app;

import android.content.Context;

/**
 * Keeps the application context that SdkMgr.init hands in, for the helpers that have no context.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private static Context context;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the application context of the given context, never an activity.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * null until init has run
     */
    public static Context getContext() {
        return context;
    }
}
