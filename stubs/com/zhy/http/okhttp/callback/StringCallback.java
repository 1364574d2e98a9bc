// Stand-in for okhttputils' com.zhy.http.okhttp.callback.StringCallback (not served by any registry).
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Hands the response body on as a string.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
