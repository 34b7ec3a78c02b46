/*
 * Drives HttpUtils requests against the stub server under Robolectric and checks how HttpCallback
 * turns each answer into onSuccess or onFail. Every request gets its own Result callback. Its
 * await idles the main looper between short sleeps until one of the two callback methods has set
 * done. The last test skips the network and feeds hand-built OkHttp responses straight into
 * parseNetworkResponse and onResponse, which pins down which body fields count as success.
 */
package com.dralabex.module.common.network.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralabex.module.common.LibCommonTestCtx;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.security.CryptAES;
import com.dralabex.module.common.network.okhttp.response.HttpResponse;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubserver.CommonApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

    /**
     * The first test later compares this against the User-Agent the stub server recorded for the
     * last POST.
     */
    private static final String UA = "ZZCAndroid/test";

    /** What a HttpCallback handed on: the data, or the failure code and message. */
    static class Result extends HttpCallback<Map<String, String>> {
        /**
         * Set to true in both onSuccess and onFail, so it is the only sign await has that an
         * answer arrived.
         */
        boolean done;
        Map<String, String> data;
        Integer failCode;
        String failMsg;

        Result() {
            // The anonymous TypeToken subclass carries the full generic type Map<String, String>,
            // which a plain Map.class could not.
            super(new TypeToken<Map<String, String>>() {
            }.getType());
        }

        @Override
        public void onSuccess(Map<String, String> t) {
            data = t;
            done = true;
        }

        @Override
        public void onFail(int code, String msg) {
            failCode = code;
            failMsg = msg;
            done = true;
        }

        Result await() throws InterruptedException {
            // Gives up after 20 seconds, so the assertTrue below fails with "no answer" instead of
            // hanging the run.
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                // Runs whatever is queued on the Robolectric main looper, then sleeps 20 ms so
                // other threads get time to progress.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    private String url;

    @Before
    public void setUp() {
        StubServer.start();
        LibCommonTestCtx.init();
        HttpUtils.init(UA, 4, "muid", false);
        // Every test in this class uses this one endpoint, and the stub answers it with the
        // decrypted param's fields as data.
        url = UrlConstants.appendToMapApi("/app_apis/common/param");
    }

    @Test
    public void getAndPostWithEncryptedParamAreAnswered() throws Exception {
        Map<String, String> query = new HashMap<>();
        // The query value is the AES cipher of a JSON object; the stub sends that object back as
        // data, so city reads Lyon.
        query.put("param", CryptAES.endoceAes("{\"city\":\"Lyon\"}"));
        Result get = new Result();
        HttpUtils.get(this, url, query, null, get);
        assertEquals("Lyon", get.await().data.get("city"));

        // form body "param=<cipher>", URL-encoded by zujiEncryptParam
        Result form = new Result();
        // The plus sign, slash and question mark survive the round trip unchanged, which shows the
        // form encoding does not mangle them.
        HttpUtils.postString(this, url, null, HttpUtils.zujiEncryptParam("{\"q\":\"a+b/c?\"}"),
                MediaType.parse("application/x-www-form-urlencoded"), form);
        assertEquals("a+b/c?", form.await().data.get("q"));

        // JSON body {"param":"<cipher>"} (a locale that is not Chinese)
        Result json = new Result();
        HttpUtils.postString(this, url, null, HttpUtils.encryptParam(RuntimeEnvironment.getApplication(), "{\"id\":\"7\"}"),
                MediaType.parse("application/json; charset=utf-8"), json);
        assertEquals("7", json.await().data.get("id"));

        // paramRequests records each call to the endpoint in order, so the last entry is the JSON
        // post just above.
        List<CommonApi.ParamRequest> seen = CommonApi.paramRequests();
        CommonApi.ParamRequest last = seen.get(seen.size() - 1);
        assertEquals("POST", last.method);
        assertEquals(UA, last.userAgent);
    }

    @Test
    public void failuresReachOnFail() throws Exception {
        Map<String, String> form = new HashMap<>();
        // The stub cannot decrypt a plain value, so it refuses with 400, and both the code and the
        // message reach onFail unchanged.
        form.put("param", "not encrypted");
        Result refused = new Result();
        HttpUtils.post(this, url, form, refused);
        refused.await();
        assertNull(refused.data);
        assertEquals(Integer.valueOf(400), refused.failCode);
        assertEquals("param missing or not decryptable", refused.failMsg);

        Result missing = new Result();
        HttpUtils.get(this, UrlConstants.appendToMapApi("/app_apis/common/no_such_api"), missing);
        // A path the stub does not serve yields the library's own HttpResponse.ERRORCODE as the
        // fail code.
        assertEquals(Integer.valueOf(HttpResponse.ERRORCODE), missing.await().failCode);
    }

    @Test
    public void successIsStatusOrCode200() throws Exception {
        // status 200, status true and code 200 each count as success, and in each case data is
        // parsed into the map.
        assertEquals("a", answer("{\"status\":200,\"data\":{\"v\":\"a\"}}").data.get("v"));
        assertEquals("b", answer("{\"status\":true,\"data\":{\"v\":\"b\"}}").data.get("v"));
        assertEquals("c", answer("{\"code\":200,\"data\":{\"v\":\"c\"}}").data.get("v"));

        // With status 500 and code 1 the answer fails, and failCode takes the status value, 500
        // rather than 1.
        Result refused = answer("{\"status\":500,\"code\":1,\"msg\":\"busy\"}");
        assertEquals(Integer.valueOf(500), refused.failCode);
        assertEquals("busy", refused.failMsg);
        // With status false and no code at all, the fail code is 0.
        assertEquals(Integer.valueOf(0), answer("{\"status\":false,\"msg\":\"no\"}").failCode);
    }

    @SuppressWarnings("unchecked")
    private static Result answer(String body) throws Exception {
        // A synthetic 200 OK response around the given JSON body; the request URL only satisfies
        // the builder and is never contacted.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("https://map-api.travelmap.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, MediaType.get("application/json")))
                .build();
        Result result = new Result();
        // Runs parse and then delivery directly on the test thread, so the result is filled before
        // answer returns, with no looper wait.
        result.onResponse(result.parseNetworkResponse(response, 0), 0);
        return result;
    }
}
