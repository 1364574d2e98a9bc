// Stand-in for okhttputils' com.zhy.http.okhttp.request.RequestCall (not served by any registry):
// runs the request asynchronously on the served okhttp3 and delivers results on the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request with its own timeouts (milliseconds; 0 keeps the client's).
 */
public class RequestCall {
    private final Request request;
    /**
     * The id handed to every callback is fixed at 0 in this stub, whereas the library's
     * RequestCall passes on the id set on its request builder.
     */
    private final int id = 0;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    /**
     * Enqueues the request. A 2xx answer goes through parseNetworkResponse to onResponse; a failed
     * connection, another status or a parse error goes to onError; onAfter follows either. Upload
     * progress reaches inProgress.
     */
    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Every request body is wrapped for upload progress here, string posts included; in the
        // library only form and file posts report inProgress.
        Request counted = request.newBuilder().method(request.method(),
                new CountingRequestBody(request.body(), new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(final long bytesWritten, final long contentLength) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                float progress = contentLength > 0 ? bytesWritten * 1.0f / contentLength : 0;
                                callback.inProgress(progress, contentLength, id);
                            }
                        });
                    }
                })).build();
        callback.onBefore(counted, id);
        client.newCall(counted).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(main, callback, call, new IOException("request failed, response code: " + response.code()), null);
                    } else {
                        deliver(main, callback, call, null, callback.parseNetworkResponse(response, id));
                    }
                } catch (Exception e) {
                    deliver(main, callback, call, e, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    // onError when error is set, else onResponse; then onAfter; all on the main looper
    @SuppressWarnings("unchecked")
    private void deliver(Handler main, final Callback callback, final Call call, final Exception error,
                         final Object result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(call, error, id);
                } else {
                    callback.onResponse(result, id);
                }
                callback.onAfter(id);
            }
        });
    }
}
