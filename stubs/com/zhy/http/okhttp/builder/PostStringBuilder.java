// Stand-in for okhttputils' com.zhy.http.okhttp.builder.PostStringBuilder, on the served okhttp3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a POST whose body is one string.
 */
public class PostStringBuilder {
    private String url;
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
    private final Headers.Builder headers = new Headers.Builder();

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder addHeader(String key, String val) {
        headers.add(key, val);
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Throws IllegalArgumentException for a null or malformed url, as okhttp3 does.
     */
    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).headers(headers.build())
                .post(RequestBody.create(mediaType, content)).build());
    }
}
