/*
 * Configures the shared OkHttp client and builds the HTTP calls the SDK sends. createRequestBody
 * posts a JSON string to the common API URL with uuid and cn headers built from the clock, the
 * session user id and device data. uploadFile sends a multipart form to a URL the caller gives.
 * Both return a RequestCall with three-minute timeouts that the caller executes.
 */
package com.xy.sxsdk.net;

import android.support.v4.util.Pair;

import com.xy.sxsdk.app.AppContext;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.DeviceHelper;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.TimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class OkMgrHelper {

    public static void init() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        // Registers a client with default builder settings as the one OkHttpUtils builds its calls
        // on.
        OkHttpUtils.initClient(okHttpClient);
    }

    public static RequestCall createRequestBody(String msg) {
        // 180000 ms is three minutes, applied to connect, read and write alike.
        return createRequestBody(msg, 180000);
    }

    public static RequestCall createRequestBody(String msg, long timeOut) {
        // The URL does not vary by service; the service name travels inside the body.
        RequestCall requestCall = OkHttpUtils.postString().url(ApiConfig.getCommonApiUrl())
                .content(msg)
                .addHeader("Accept", "application/json")
                .addHeader("uuid", createUuid())
                .addHeader("cn", buildCnHeader())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();

        requestCall.connTimeOut(timeOut).readTimeOut(timeOut).writeTimeOut(timeOut);

        return requestCall;
    }

    /**
     * Each file is added under its pair's key with the file's own name, and param values are sent
     * through toString; params and fileParams may each be null.
     */
    public static RequestCall uploadFile(String url, HashMapParams params, Pair<String, File>... fileParams) {
        PostFormBuilder builder = OkHttpUtils.post();
        if (fileParams != null) {
            for (Pair<String, File> file : fileParams) {
                builder.addFile(file.first, file.second.getName(), file.second);
            }
        }

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addParams(entry.getKey(), entry.getValue().toString());
            }
        }

        RequestCall requestCall = builder.url(url).build();
        long timeout = 180000;
        requestCall.connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout);
        return requestCall;
    }


    // timestamp, random digits and user id, padded to 32 characters
    private static String createUuid() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String prefix = TimeHelper.date2String(new Date(), sdf);
        String userId = ApiConfig.sessionUserId;
        userId = userId == null ? "" : userId;
        // For example, a 17-character timestamp and an 8-character user id leave 32-17-8-2=5
        // random digits, giving 17+1+5+1+8=32 characters. With a user id of 13 or more characters
        // no digits are added, and from 14 on the value is longer than 32.
        int randomLength = 32 - prefix.length() - userId.length() - 2;
        return String.format("%s&%s&%s", prefix, randomDigits(randomLength), userId);
    }

    private static String buildCnHeader() {
        String model = DeviceHelper.getDeviceModel();

        // Only models containing Chinese characters are URL-encoded; other names pass through
        // unchanged.
        if (RegexHelper.isContainsChinese(model)) {
            try {
                model = URLEncoder.encode(model, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String cn = String.format("android&%s&%s%s", JsonData.getVersionName(AppContext.getContext()), model, DeviceHelper.getDeviceAndroidVersion());
        // For example, version 1.0, model Pixel 3 and Android version 9 give android&1.0&Pixel 39,
        // which becomes android&1.0&Pixel39 once spaces are removed.
        cn = cn.replaceAll(" ", "");
        return cn;
    }

    private static String randomDigits(int len) {
        String ret = "";
        // A zero or negative length gives the empty string.
        if (len < 1) return ret;
        Random rd = new Random();
        for (int i = 0; i < len; i++) {
            ret += String.valueOf(rd.nextInt(10));
        }
        return ret;
    }
}
