// Stand-in for okhttputils' com.zhy.http.okhttp.callback.Callback (not served by any registry).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of a RequestCall. parseNetworkResponse runs on the network thread; every other method
 * runs on the main looper (onBefore on the thread that calls execute).
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    /**
     * After onResponse or onError.
     */
    public void onAfter(int id) {
    }

    /**
     * Upload progress from 0 to 1; total is the body's length in bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Turns a successful (2xx) response into the value handed to onResponse; a throw goes to
     * onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * Connection failure, a non-2xx answer, or a failed parse.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
