package com.xy.sxsdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xy.sxsdk.app.AppContext;

/**
 * Short toasts on the application context; callable from any thread.
 */
public class ToastHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Shown at once on the main thread, else posted to it. Nothing is shown before SdkMgr.init.
     */
    public static void showToast(final String msg) {
        final Context context = AppContext.getContext();
        if (context == null) {
            Logs.i("toast: " + msg);
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
