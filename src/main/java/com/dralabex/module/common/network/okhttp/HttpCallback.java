/*
 * Adapts the OkHttpUtils Callback to a success/failure pair for JSON responses. The library runs
 * parseNetworkResponse, which reads the body into an HttpResponse envelope. When the status is
 * success and a Type was given, it also parses the data into the typed result. onResponse then
 * routes to onSuccess with that result or to onFail with the status and message. Transport errors
 * and a null envelope reach onFail with code -9999.
 */
package com.dralabex.module.common.network.okhttp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.okhttp.response.HttpResponse;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallback<T> extends Callback<HttpResponse<T>> {

    private static final String TAG = "HttpCallback";

    private Type mType;

    public HttpCallback() {
    }

    /**
     * Without a Type, parseNetworkResponse never sets the typed result, so onSuccess gets whatever
     * the envelope holds.
     */
    public HttpCallback(Type type) {
        mType = type;
    }

    @Override
    public HttpResponse parseNetworkResponse(Response response, int i) throws Exception {
        // An OkHttp body can be read only once, so the string is kept for both logging and
        // parsing.
        String string = response.body().string();
        LogUtils.d(TAG, "json : " + string);

        // Only fields marked with @Expose are read, both in the envelope and in the typed result
        // parsed below.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        HttpResponse httpResponse = gson.fromJson(string, HttpResponse.class);


        if (httpResponse != null) {
            httpResponse.paraseStatus();
            if (httpResponse.isSuccess()) {
                if (mType != null) {
                    httpResponse.setResult(gson.fromJson(httpResponse.getData(), mType));
                }
            }
        }

        return httpResponse;
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        LogUtils.e(TAG, "onError: " + e.toString());
        // -9999 marks a local failure, the same code used for a null response below.
        onFail(-9999, e.getMessage());
    }

    @Override
    public void onResponse(HttpResponse<T> response, int i) {
        if (response != null) {
            if (response.isSuccess()) {
                LogUtils.d(TAG, "onResponse : " + response.toString());
                onSuccess(response.getResult());
            } else {
                LogUtils.d(TAG, "onResponse : " + response.toString());
                onFail(response.getStatus(), response.getMsg());
            }
        } else {
            LogUtils.d(TAG, "onResponse : " + "null");
            onFail(-9999, "null");
        }
    }


    public abstract void onSuccess(T t);

    public abstract void onFail(int code, String msg);

}
