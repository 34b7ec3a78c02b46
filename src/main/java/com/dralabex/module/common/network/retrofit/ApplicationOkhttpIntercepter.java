package com.dralabex.module.common.network.retrofit;

import com.dralabex.module.common.network.UrlConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's User-Agent with every Retrofit request.
 */
public class ApplicationOkhttpIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", UrlConstants.USER_AGENT)
                .build();
        return chain.proceed(request);
    }
}
