/*
 * Stand-in for okhttputils' PostStringBuilder (com.zhy.http.okhttp.builder): a POST of one string,
 * plain UTF-8 text unless a media type is given.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(content != null ? content : "",
                mediaType != null ? mediaType : MEDIA_TYPE_PLAIN);
        return new RequestCall(requestBuilder(url).post(body).build(), id);
    }
}
