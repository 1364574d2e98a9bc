// Stand-in for okhttputils' com.zhy.http.okhttp.OkHttpUtils (not served by any registry): the
// members the SDK calls, handing the real work to the served okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point: holds the one OkHttpClient and starts request builders.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient okHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * The first client handed in is kept; later calls return the same instance.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return instance;
    }

    /**
     * A default client when initClient was never called.
     */
    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * POST of a text body (content + mediaType).
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * POST of a form: a url-encoded form, or multipart when files are added.
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
