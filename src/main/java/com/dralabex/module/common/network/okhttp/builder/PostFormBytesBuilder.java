package com.dralabex.module.common.network.okhttp.builder;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A multipart form POST whose files are byte arrays in memory.
 */
public class PostFormBytesBuilder extends OkHttpRequestBuilder<PostFormBytesBuilder> {

    private final List<Object[]> files = new ArrayList<>();

    public PostFormBytesBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /** Adds the bytes as a file part: form field name, file name, content. */
    public PostFormBytesBuilder addFile(String name, String fileName, byte[] bytes) {
        files.add(new Object[]{name, fileName, bytes});
        return this;
    }

    @Override
    public RequestCall build() {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
        }
        for (Object[] f : files) {
            String fileName = (String) f[1];
            String type = URLConnection.guessContentTypeFromName(fileName);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multipart.addFormDataPart((String) f[0], fileName, RequestBody.create((byte[]) f[2], mediaType));
        }
        return new RequestCall(requestBuilder(url).post(multipart.build()).build(), id);
    }
}
