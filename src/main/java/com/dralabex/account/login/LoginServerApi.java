/*
 * Singleton that sends the login requests: each method builds a form parameter map and passes it
 * to HttpUtils with one of two callbacks. JsonCall gets the answer as Response<JsonElement> and
 * hands it to a Deliver strategy. RAW forwards the whole envelope. data(...) requires status 0 and
 * converts the data field to a type. typed(...) keeps status and message and converts an object
 * data field. BytesCall returns an image body, or turns an error envelope into an exception whose
 * message reaches the listener. syncLoginToken needs no caller and stores its result through
 * AccountManager.
 */
package com.dralabex.account.login;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dralabex.account.R;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.account.AccountManager;
import com.dralabex.account.login.network.NetResponseListener;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;
import com.dralabex.account.login.security.ZZCSecurityInfo;
import com.dralabex.account.login.security.ZZCSecuritySwitch;
import com.dralabex.account.login.utils.Constants;
import com.dralabex.account.login.utils.Utils;
import com.dralabex.module.common.network.okhttp.HttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The login API: risk check, SMS and graphic captchas, the logins and their rules. Requests go through
 * the shared OkHttpUtils client (HttpUtils), so the session cookies the server sets land in
 * HttpUtils.getCookieJar(), and are tagged with the calling activity (cancelled when it is destroyed).
 * Answers are the envelope {status, msg, data}; status 0 is success. Listeners are called on the main
 * thread.
 */
public class LoginServerApi {

    /**
     * Prefix shared by every endpoint; url() appends the action to it.
     */
    private static final String API_PATH = "/account/api/";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LoginServerApi INSTANCE = new LoginServerApi();

    /**
     * One Gson serves every data() and typed() lambda, because they capture this instance.
     */
    private final Gson mGson = new Gson();

    private LoginServerApi() {
    }

    public static LoginServerApi getInstance() {
        return INSTANCE;
    }

    /**
     * Example: url("sms/send") is Constants.buildUrl("/account/api/sms/send").
     */
    static String url(String action) {
        return Constants.buildUrl(API_PATH + action);
    }

    // ---- risk check ----

    public void getAQSwitch(Activity tag, NetResponseListener2<ZZCSecuritySwitch> listener) {
        // Sends an empty parameter map; the listener gets a ZZCSecuritySwitch only when status is
        // 0, and otherwise gets the server message through onError.
        HttpUtils.post(tag, url("risk/switch"), new HashMap<>(), new JsonCall(listener, data(ZZCSecuritySwitch.class)));
    }

    public void doAliJAQ(Activity tag, String riskToken, String phone, NetResponseListener2<ZZCSecurityInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("risktoken", riskToken);
        params.put("phone", phone);
        HttpUtils.post(tag, url("risk/jaq"), params, new JsonCall(listener, data(ZZCSecurityInfo.class)));
    }

    public void doAliJAQ2(Activity tag, String riskToken, String phone, String wtoken, String sessionID, NetResponseListener2<ZZCSecurityInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("risktoken", riskToken);
        params.put("phone", phone);
        params.put("wtoken", wtoken);
        params.put("sessionid", sessionID);
        // Same as doAliJAQ, but also sends wtoken and sessionid to the jaq2 endpoint.
        HttpUtils.post(tag, url("risk/jaq2"), params, new JsonCall(listener, data(ZZCSecurityInfo.class)));
    }

    public void loadGraphicCaptcha(Activity tag, String riskToken, String reqSn, NetResponseListener2<byte[]> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("risktoken", riskToken);
        params.put("reqsn", reqSn);
        // Uses GET with BytesCall because a successful answer is picture bytes, not the JSON
        // envelope.
        HttpUtils.get(tag, url("captcha/image"), params, null, new BytesCall(listener));
    }

    public void checkGraphicCaptcha(Activity tag, String riskToken, String authCode, String reqSn, NetResponseListener2<Response<JsonElement>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("risktoken", riskToken);
        params.put("code", authCode);
        params.put("reqsn", reqSn);
        // RAW never checks the status, so the listener must read getStatus() itself to tell a
        // wrong code from a right one.
        HttpUtils.post(tag, url("captcha/check"), params, new JsonCall(listener, RAW));
    }

    // ---- SMS code and logins ----

    public void sendCaptcha(Activity tag, String riskToken, String sessionId, String phone, String type, ArrayMap<String, String> extra, NetResponseListener2<Response<JsonElement>> listener) {
        Map<String, String> params = new HashMap<>();
        // The extra entries go in first, so the fixed keys below overwrite any entry of the same
        // name; for example, an extra "phone" is replaced by the phone argument.
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("risktoken", riskToken);
        params.put("csessionid", sessionId);
        params.put("phone", phone);
        params.put("type", type);
        HttpUtils.post(tag, url("sms/send"), params, new JsonCall(listener, RAW));
    }

    public void loginByPhoneCaptcha(Activity tag, String phone, String code, String webLoginUrl, NetResponseListener2<Response<JsonElement>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("gourl", webLoginUrl);
        HttpUtils.post(tag, url("login/sms"), params, new JsonCall(listener, RAW));
    }

    public void bindPhoneAndWechat(Activity tag, String phone, String code, String type, String webLoginUrl, ArrayMap<String, String> wxInfo, NetResponseListener2<Response<JsonElement>> listener) {
        Map<String, String> params = new HashMap<>();
        // wxInfo is copied first for the same reason: phone, code, type and gourl win over
        // same-named WeChat fields.
        if (wxInfo != null) {
            params.putAll(wxInfo);
        }
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", type);
        params.put("gourl", webLoginUrl);
        HttpUtils.post(tag, url("login/bind"), params, new JsonCall(listener, RAW));
    }

    public void loginByWeChat(Activity tag, ArrayMap<String, String> wxInfo, String webLoginUrl, NetResponseListener2<Response<JsonElement>> listener) {
        Map<String, String> params = new HashMap<>();
        if (wxInfo != null) {
            params.putAll(wxInfo);
        }
        params.put("gourl", webLoginUrl);
        HttpUtils.post(tag, url("login/wechat"), params, new JsonCall(listener, RAW));
    }

    public void loginByWeChatMiniProgram(Activity tag, String code, String webLoginUrl, NetResponseListener2<Response<JsonElement>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("gourl", webLoginUrl);
        HttpUtils.post(tag, url("login/miniprogram"), params, new JsonCall(listener, RAW));
    }

    public void loginByPhonePwd(Activity tag, String account, String rsaPwd, String webLoginUrl, NetResponseListener2<Response<Account>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", rsaPwd);
        params.put("gourl", webLoginUrl);
        // With typed(Account.class) the listener gets onSuccess even for a non-zero status. The
        // Account is filled only when data is a JSON object.
        HttpUtils.post(tag, url("login/password"), params, new JsonCall(listener, typed(Account.class)));
    }

    public void loginByEmailPwd(Activity tag, String email, String rsaPwd, String webLoginUrl, NetResponseListener2<Response<Account>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", rsaPwd);
        params.put("gourl", webLoginUrl);
        HttpUtils.post(tag, url("login/email"), params, new JsonCall(listener, typed(Account.class)));
    }

    // ---- rules and location ----

    public void updatePhoneRules(Activity tag, String unikey, NetResponseListener<PhoneCodeInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("unikey", unikey);
        // This listener is a plain NetResponseListener, so JsonCall skips the onBefore and onAfter
        // hooks for this request.
        HttpUtils.post(tag, url("rules/phone"), params, new JsonCall(listener, data(PhoneCodeInfo.class)));
    }

    public void updateEmailRule(Activity tag, NetResponseListener<String> listener) {
        HttpUtils.get(tag, url("rules/email"), new JsonCall(listener, data(String.class)));
    }

    public void checkIPLocation(Activity tag, NetResponseListener2<IPLocation> listener) {
        HttpUtils.get(tag, url("ip/location"), new JsonCall(listener, data(IPLocation.class)));
    }

    /**
     * Fetches the app login token of the session just opened and keeps it (AccountManager prefs and
     * the token file) for the other apps and for logout to clear.
     */
    public void syncLoginToken() {
        // Passes a null tag, so this request is not tied to any activity.
        HttpUtils.get(null, url("token"), new JsonCall(new NetResponseListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                AccountManager manager = AccountManager.getInstance();
                // A missing manager, empty data or absent token key ends silently. Because onError
                // below is empty too, a failed sync reports nothing.
                if (manager == null || data == null || !data.has("token")) {
                    return;
                }
                String token = data.get("token").getAsString();
                // Defaults to an empty string when the answer has no unique_id, so the saves below
                // always get a non-null value.
                String uniqueId = data.has("unique_id") ? data.get("unique_id").getAsString() : "";
                manager.saveToken(token);
                manager.saveUniqueId(uniqueId);
                manager.saveToFile(token, uniqueId);
            }

            @Override
            public void onError(String msg, Throwable throwable) {
            }
        }, data(JsonObject.class)));
    }

    // ---- answers ----

    /** Turns the envelope into what the listener takes, or into an error message. */
    private interface Deliver {
        /**
         * Takes the raw NetResponseListener type so that one strategy interface serves listeners
         * of every element type. The value's type is only checked at run time.
         */
        void deliver(NetResponseListener listener, Response<JsonElement> response);
    }

    /**
     * Passes the envelope through whatever its status.
     */
    private static final Deliver RAW = (listener, response) -> listener.onSuccess(response);

    private Deliver data(final Type type) {
        return (listener, response) -> {
            // Any non-zero status goes to onError with the server's message and no throwable.
            if (response.getStatus() != 0) {
                listener.onError(response.getMessage(), null);
                return;
            }
            Object value;
            try {
                // Gson's parse errors are RuntimeExceptions; they are caught and turned into the
                // generic login-failed string. If data is null, Gson returns null and onSuccess
                // gets null.
                value = mGson.fromJson(response.getData(), type);
            } catch (RuntimeException e) {
                listener.onError(Utils.getContext().getString(R.string.account_login_failed), e);
                return;
            }
            listener.onSuccess(value);
        };
    }

    private Deliver typed(final Class<?> dataClass) {
        return (listener, response) -> {
            Response<Object> typed = new Response<>();
            typed.setStatus(response.getStatus());
            typed.setMessage(response.getMessage());
            JsonElement data = response.getData();
            // isJsonObject already excludes null and JsonNull. Arrays or primitives leave data
            // unset, and the call still ends in onSuccess.
            if (data != null && !data.isJsonNull() && data.isJsonObject()) {
                try {
                    typed.setData(mGson.fromJson(data, dataClass));
                } catch (RuntimeException e) {
                    listener.onError(Utils.getContext().getString(R.string.account_login_failed), e);
                    return;
                }
            }
            listener.onSuccess(typed);
        };
    }

    /**
     * The exception is ignored; every transport failure maps to the same localized message.
     */
    private static String networkError(Exception e) {
        return Utils.getContext().getString(R.string.account_network_login_error);
    }

    private static final class JsonCall extends DataSubFieldCallback<Response<JsonElement>> {
        private final NetResponseListener mListener;
        private final Deliver mDeliver;

        JsonCall(NetResponseListener listener, Deliver deliver) {
            super(null);
            mListener = listener;
            mDeliver = deliver;
        }

        @Override
        public void onBefore(Request request, int id) {
            // Only NetResponseListener2 has start and end hooks; plain listeners skip them.
            if (mListener instanceof NetResponseListener2) {
                ((NetResponseListener2) mListener).onBefore(request, id);
            }
        }

        @Override
        public void onAfter(int id) {
            if (mListener instanceof NetResponseListener2) {
                ((NetResponseListener2) mListener).onAfter(id);
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures, such as timeouts, never reach Deliver.
            mListener.onError(networkError(e), e);
        }

        @Override
        public void onResponse(Response<JsonElement> response, int id) {
            // A null parse result is treated as a failed login instead of being passed to Deliver.
            if (response == null) {
                mListener.onError(Utils.getContext().getString(R.string.account_login_failed), null);
            } else {
                mDeliver.deliver(mListener, response);
            }
        }
    }

    private static final class BytesCall extends Callback<byte[]> {
        private final NetResponseListener2<byte[]> mListener;

        BytesCall(NetResponseListener2<byte[]> listener) {
            mListener = listener;
        }

        @Override
        public void onBefore(Request request, int id) {
            mListener.onBefore(request, id);
        }

        @Override
        public void onAfter(int id) {
            mListener.onAfter(id);
        }

        @Override
        public byte[] parseNetworkResponse(okhttp3.Response response, int id) throws Exception {
            // Returns "" when the header is absent, so the prefix check simply fails instead of
            // throwing.
            String type = response.header("Content-Type", "");
            // The body is read fully before the check because both branches need it: as the
            // picture, or as JSON text.
            byte[] body = response.body().bytes();
            if (type != null && type.startsWith("image/")) {
                return body;
            }
            // An error envelope instead of the picture.
            Response<JsonElement> error = new Gson().fromJson(new String(body, "UTF-8"), new TypeToken<Response<JsonElement>>() {
            }.getType());
            // When the body parses to nothing, the message is null and onError below falls back to
            // the network message.
            throw new IllegalStateException(error == null ? null : error.getMessage());
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // For example, an IllegalStateException carrying "code expired" shows that text; an
            // empty message or any other exception shows the network error string.
            String msg = e instanceof IllegalStateException && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : networkError(e);
            mListener.onError(msg, e);
        }

        @Override
        public void onResponse(byte[] response, int id) {
            mListener.onSuccess(response);
        }
    }
}
