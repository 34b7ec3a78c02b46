/*
 * Builds two Retrofit instances over one OkHttp setup that differ only in timeouts (10 seconds
 * versus 5), and hands out service proxies from each, cached per class. initRetrofit must run
 * first, because both getters throw until it has set inited. The base URL is the dev or production
 * host, chosen by AppInfo.isBuildDebug(). Every method is static synchronized, so initialization
 * and cache access are serialized on the class lock.
 */
package com.dralabex.module.common.network.retrofit;

import com.google.gson.Gson;
import com.dralabex.module.common.system.AppInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final String BASE_URL_DEV = "https://api-dev.mapservice.example/";
    private static final String BASE_URL_PRO = "https://api.mapservice.example/";

    private static Retrofit retrofitNormalConnectTimeout;
    private static Retrofit retrofitLongConnectTimeout;

    private static volatile boolean inited = false;


    /**
     * Keyed by service interface class, so each interface gets one proxy per timeout kind. The
     * capacity of 2 is only the initial size.
     */
    private static HashMap<Class, Object> normalTimeoutServiceCache=new HashMap<>(2);
    private static HashMap<Class, Object> longTimeoutServiceCache=new HashMap<>(2);

    public static synchronized void initRetrofit(Gson gson, Interceptor... interceptors) {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Caller interceptors are added before ApplicationOkhttpIntercepter, so in OkHttp's
        // application chain they see each request first and each response last.
        for (Interceptor interceptor:interceptors){
            okHttpClientBuilder.addInterceptor(interceptor);
        }
        okHttpClientBuilder.addInterceptor(new ApplicationOkhttpIntercepter())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        final OkHttpClient okHttpClient = okHttpClientBuilder.build();
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(AppInfo.isBuildDebug() ? BASE_URL_DEV : BASE_URL_PRO)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson));

        // Built before the builder's client is replaced below, so this instance keeps the
        // 10-second client. newBuilder copies that client's interceptors into the 5-second one.
        retrofitLongConnectTimeout = retrofitBuilder.build();

        // same builder, reused with a client that has shorter timeouts
        retrofitNormalConnectTimeout = retrofitBuilder.client(
                okHttpClient.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build())
                .build();

        // Set only after both instances exist, so the getters never see a half-built pair. Calling
        // initRetrofit again replaces both instances but leaves the caches holding proxies made
        // from the earlier ones.
        inited = true;

    }


    public static synchronized <T> T getNormalTimeoutService(Class<T> serviceClass) {

        if (!inited) {
            throw new RuntimeException("必须先初始化Retrofit");
        }
        // On a miss the proxy is created and stored. The unchecked cast on return holds because
        // each entry was created from its own key class.
        Object retrofitService = normalTimeoutServiceCache.get(serviceClass);
        if (retrofitService == null) {
            retrofitService = retrofitNormalConnectTimeout.create(serviceClass);
            normalTimeoutServiceCache.put(serviceClass,retrofitService);
        }
        return (T) retrofitService;
    }


    public static synchronized <T> T getLongTimeoutService(Class<T> serviceClass) {

        if (!inited) {
            throw new RuntimeException("必须先初始化Retrofit");
        }

        Object retrofitService =longTimeoutServiceCache.get(serviceClass);
        if (retrofitService == null) {
            retrofitService = retrofitLongConnectTimeout.create(serviceClass);
            longTimeoutServiceCache.put(serviceClass,retrofitService);
        }
        return (T) retrofitService;
    }
}
