// Stand-in for okhttputils' com.zhy.http.okhttp.builder.PostFormBuilder, on the served okhttp3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a form POST: url-encoded params, or a multipart/form-data body once a file is added.
 */
public class PostFormBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    /**
     * The part is sent under name, with filename; the file is read when the request is written.
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Object[] file : files) {
                String filename = (String) file[1];
                String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
                multipart.addFormDataPart((String) file[0], filename, RequestBody.create(
                        MediaType.parse(type == null ? "application/octet-stream" : type), (File) file[2]));
            }
            body = multipart.build();
        }
        // A null url makes okhttp3's Request.Builder throw NullPointerException here, unlike
        // okhttputils, whose request constructor rejects a null url with IllegalArgumentException.
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
