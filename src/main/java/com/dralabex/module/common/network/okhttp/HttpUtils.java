/*
 * Static front end over OkHttpUtils for GET, form POST, string POST and file uploads, where each
 * request gets a tag and, except the File upload, the shared User-Agent header. init stores the
 * User-Agent, type and MUID on every call. Only on the first call does it build the shared OkHttp
 * client with 30-second timeouts and an in-memory cookie jar. When React Native is enabled, that
 * first call also installs a client factory whose interceptor adds the User-Agent to React Native
 * requests. Call init before any request so the client and header are in place. Helpers strip null
 * map values and wrap parameters with AES.
 */
package com.dralabex.module.common.network.okhttp;

import android.content.Context;
import android.util.Log;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.google.gson.JsonObject;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.okhttp.builder.PostFormBytesBuilder;
import com.dralabex.module.common.security.CryptAES;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.MemoryCookieStore;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络工具
 */

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * In-memory cookie store shared by the main client and exposed through getCookieJar; cookies
     * are lost when the process ends.
     */
    private static CookieJarImpl cookieJar = new CookieJarImpl(new MemoryCookieStore());

    public static String MUID;
    public static int sTYPE;
    public static String USER_AGENT = "";

    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_DATA = "data";
    public static final String DATE = "date";
    private static final String KEY_PARAM = "param";
    

    /**
     * Guards client setup so repeated init calls only update the static header fields.
     */
    public static boolean isInit = false;

    /**
     * 网络请求初始化
     *
     * @param userAgent User-Agent
     * @param type      TYPE
     * @param muid      MUID
     */
    public static void init(String userAgent, int type, String muid, boolean enableReactNative) {
        LogUtils.d(TAG, "init userAgent = " + userAgent);
        LogUtils.d(TAG, "init type = " + type);
        // These fields change on every call, even after the first. The React Native interceptor
        // reads USER_AGENT per request, so later init calls change its header too.
        MUID = muid;
        USER_AGENT = userAgent;
        sTYPE = type;
        if (!isInit) {
            isInit = true;
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .cookieJar(cookieJar) //cookie存在内存
                    .build();
            OkHttpUtils.initClient(okHttpClient);

            if (enableReactNative) {  //对ReactNative OkHttp 进行配置
                // React Native requests use their own cookie container, not cookieJar, so cookies
                // are not shared between the two clients.
                final OkHttpClientFactory factory = () -> new OkHttpClient.Builder()
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .cookieJar(new ReactCookieJarContainer() ) //让 rn 的网络请求支持 cookie
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request.Builder builder = request.newBuilder();
                                // OkHttp's addHeader appends, so a React Native request that
                                // already has a User-Agent ends up carrying two values.
                                builder.addHeader(KEY_USER_AGENT, USER_AGENT);
                                request = builder.build();
                                Log.d(TAG, "http intercept : " + request.toString());
                                return chain.proceed(request);
                            }
                        })
                        .build();
                OkHttpClientProvider.setOkHttpClientFactory(factory);
            }
        }
    }

    public static void get(Object tag, String url) {
        get(tag, url, null);
    }

    public static void get(Object tag, String url, Callback callback) {
        get(tag, url, null, callback);
    }

    public static void get(Object tag, String url, Map<String, String> header, Callback callback) {
        get(tag, url, null, header, callback);
    }

    /**
     * http get请求
     *
     * @param url      url
     * @param data     数据（键值对）
     * @param header   消息头，会替换内部头的快
     * @param callback 请求回调
     */
    public static void get(Object tag, String url, Map<String, String> data, Map<String, String> header, Callback callback) {
        LogUtils.d(TAG, "get url : " + url);
        LogUtils.d(TAG, "get header : " + (header == null ? " " : header.toString()));

        GetBuilder getBuilder = OkHttpUtils.get().tag(tag).url(url);
        if (header != null) {
            getBuilder.headers(header);
        }
        // Null header or data maps are skipped here, while post passes them to the builder after
        // removeNullValue.
        if (data != null) {
            getBuilder.params(data);
        }

        LogUtils.d(TAG, "USER_AGENT : " + USER_AGENT);
        getBuilder.addHeader(KEY_USER_AGENT, USER_AGENT);

        getBuilder.build().execute(callback);
    }

    public static void post(Object tag, String url) {
        post(tag, url, null);
    }

    public static void post(Object tag, String url, Callback callback) {
        post(tag, url, null, null, callback);
    }

    public static void post(Object tag, String url, Map<String, String> data, Callback callback) {
        post(tag, url, data, null, callback);
    }

    /**
     * http post请求
     *
     * @param url      url
     * @param data     数据（键值对）
     * @param header   消息头，会替换内部头的快
     * @param callback 请求回调
     */
    public static void post(Object tag, String url, Map<String, String> data, Map<String, String> header, Callback callback) {
        LogUtils.d(TAG, "post url : " + url);
        LogUtils.d(TAG, "post data : " + (data == null ? " " : data.toString()));

        // Dropping null values mutates the caller's maps. An unmodifiable map throws
        // UnsupportedOperationException on removal, and data is logged before the removal.
        removeNullValue(data);
        removeNullValue(header);

        ((PostFormBuilder) (OkHttpUtils.post().url(url))).params(data).headers(header)
                .addHeader(KEY_USER_AGENT, USER_AGENT).tag(tag).build().execute(callback);
    }

    public static void postString(Object tag, String url, String string, Callback callback) {
        postString(tag, url, null, string, null, callback);
    }

    public static void postString(Object tag, String url, Map<String, String> header, String string, MediaType mediaType, Callback callback) {
        LogUtils.d(TAG, "postString url : " + url);
        LogUtils.d(TAG, "postString string : " + string);
        LogUtils.d(TAG, "postString header : " + header);

        removeNullValue(header);

        // The short postString overload passes null for both header and mediaType.
        PostStringBuilder builder = (PostStringBuilder) OkHttpUtils.postString().mediaType(mediaType);
        builder.content(string).headers(header).url(url).addHeader(KEY_USER_AGENT, USER_AGENT).tag(tag).build().execute(callback);
    }

    public static void postFile(Object tag, String url, String fileType, String fileName, byte[] fileBytes, Callback callback) {
        postFile(tag, url, fileType, fileName, fileBytes, null, null, callback);
    }

    /**
     * Only header has null values removed here; data goes to PostFormBytesBuilder as given.
     */
    public static void postFile(Object tag, String url, String fileType, String fileName, byte[] fileBytes, Map<String, String> data, Map<String, String> header, Callback callback) {
        LogUtils.d(TAG, "postFile url : " + url);
        LogUtils.d(TAG, "postFile file : " + fileName);
        LogUtils.d(TAG, "postFile data : " + data);
        LogUtils.d(TAG, "postFile header : " + header);

        removeNullValue(header);

        ((PostFormBytesBuilder) new PostFormBytesBuilder().addFile(fileType, fileName, fileBytes)
                .params(data).headers(header).url(url)
                .addHeader(KEY_USER_AGENT, USER_AGENT).tag(tag)).build().execute(callback);
    }

    /**
     * Unlike the other senders this adds no User-Agent or custom headers. file must be non-null
     * because its name is read.
     */
    public static void postFile(Object tag, String url, String filePath, File file, Callback callback) {
        LogUtils.d(TAG, "postFile url : " + url);
        LogUtils.d(TAG, "postFile string : " + filePath);

        OkHttpUtils.post().tag(tag).url(url).addFile(filePath, file.getName(), file).build().execute(callback);
    }

    /**
     * 过滤空值
     *
     * @param map
     */
    public static void removeNullValue(Map<String, String> map) {
        if (map != null) {
            for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (map.get(key) == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * For a Chinese locale the string is returned unchanged. Otherwise it is AES-encoded and
     * wrapped as a JSON object with one "param" property. The context argument is not used.
     */
    public static String encryptParam(Context context, String map) {
        if(LocaleHelper.isZH()) {
            return map;
        } else {
            JsonObject param = new JsonObject();
            param.addProperty(KEY_PARAM, CryptAES.endoceAes(map));
            return param.toString();
        }
    }

    /**
     * Produces a form-style body "param=" plus the encoded text for every locale; the encoded text
     * is not URL-escaped here.
     */
    public static String zujiEncryptParam(String map) {
        return KEY_PARAM + "=" + CryptAES.endoceAesForPost(map);
    }

    /**
     * Returns the same jar the main client uses, so callers can reach cookies stored by its
     * requests.
     */
    public static CookieJarImpl getCookieJar() {
        return cookieJar;
    }
}
