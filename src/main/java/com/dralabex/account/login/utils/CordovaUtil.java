/*
 * Builds `javascript:` URL strings that call functions on `window` objects in a web page, and
 * supplies the bundled `www/cordova.js` asset as a string or stream. Values placed inside
 * single-quoted JS literals pass through `escapeJsString` first. Extra arguments and whole
 * argument lists are pasted in raw as JS expressions. The asset text is read once and kept in a
 * static field shared by both loaders.
 */
package com.dralabex.account.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dralabex.module.common.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CordovaUtil {

    private static final String TAG        = "CordovaUtil";

    /**
     * Cache filled by `getCordovaJsString`; it stays empty if the asset is empty or could not be
     * read, so each call retries the read.
     */
    private static String       sCordovaJs = null;

    public static InputStream getCordovaJsInputStream(Context context) throws IOException {
        String js = getCordovaJsString(context);
        InputStream result;
        // If the cached text is missing or empty, the raw asset bytes are streamed directly
        // instead.
        if (TextUtils.isEmpty(js)) {
            result = context.getAssets().open(getCordovaJsAssetsPath());
        } else {
            // The text is encoded as UTF-8 in the returned stream.
            result = new ByteArrayInputStream(js.getBytes("UTF-8"));
        }
        return result;
    }

    public static String getCordovaJsString(Context context) {
        // The asset is read only while the cache is empty; later calls return the same string
        // without touching the assets.
        if (TextUtils.isEmpty(sCordovaJs)) {
            InputStream in = null;
            ByteArrayOutputStream outputStream = null;
            try {
                in = context.getAssets().open(getCordovaJsAssetsPath());
                try {
                    outputStream = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int readLength;
                    // `read` returns -1 at end of stream, which ends the loop; chunks are at most
                    // 1024 bytes.
                    while ((readLength = in.read(buf)) > 0) {
                        outputStream.write(buf, 0, readLength);
                    }
                    outputStream.flush();
                    sCordovaJs = outputStream.toString();
                } catch (IOException e) {
                    // A read failure is only logged, so the method returns whatever the cache
                    // held, possibly null.
                    LogUtils.v(TAG, e.getMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // A failed close is turned into an unchecked exception, which escapes
                            // to the caller.
                            throw new RuntimeException("关闭失败");
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            throw new RuntimeException("关闭失败");
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.v(TAG, e.getMessage());
            }
        }
        return sCordovaJs;
    }

    private static String callJsFuc(String objName, String funName, String param1, String param2, boolean appObj) {
        // With `appObj` true, `param1` "login" and empty `param2`, this yields
        // `javascript:window.zzc && window.zzc.trigger('app:login');`. With `param2` "{a:1}" the
        // call becomes `trigger('app:login' ,{a:1});`.
        String sb = "javascript:" + "window." + objName + " && " + "window." + objName + "." +
                funName + (appObj ? "('app:" : "('") + escapeJsString(param1) +
                (TextUtils.isEmpty(param2) ? "'" : ("' ,")) + param2 + ");";
        return sb;
    }

    public static String callExecJsApi(String objName, String signalParam, String params) {
        // An empty `params` gives an empty object as the second argument, as in
        // `window.EXEC_JS_API('sig',{});`.
        String sb = "javascript:" + "window." + objName + " && " + "window." + objName + "('" +
                escapeJsString(signalParam) + (TextUtils.isEmpty(params) ? "',{}" : ("' ,")) + params + ");";
        return sb;
    }

    private static String escapeJsString(Object value) {
        // `String.valueOf` turns a null value into the text "null" rather than failing.
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                // U+2028 and U+2029 end a line inside JS string literals, so they are written as
                // escapes.
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                // `%` is written as a unicode escape so that decoding the `javascript:` URL cannot
                // read it as a percent-escape.
                case '%':
                    out.append("\\u0025");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    public static String callExecJsApi(String signalParam) {
        return callExecJsApi("EXEC_JS_API", signalParam, "");
    }

    public static String callJsFuc(String param1) {
        return callJsFuc("zzc", "trigger", param1, "", true);
    }

    public static String callGlobaljsFuc(String funName, String[] param) {
        StringBuilder sb;

        // The elements are joined with commas and pasted in unescaped, so each must already be a
        // valid JS expression. For example, {"1", "'a'"} gives `window.f(1,'a')`.
        if (param != null) {
            sb = new StringBuilder(param.length);
            for (int i = 0; i < param.length; i++) {
                sb.append(param[i]);
                if (i != param.length - 1) {
                    sb.append(",");
                }
            }
            return "javascript:window." + funName + "(" + sb.toString() + ")";
        } else {
            return "javascript:window." + funName + "()";
        }
    }

    public static String callJsFuc(String param1, String param2) {
        return callJsFuc("zzc", "trigger", param1, param2, true);
    }

    public static String callJsFuc(String param1, String param2, boolean isTrigger) {
        return callJsFuc("zzc", "trigger", param1, param2, isTrigger);
    }

    public static <T> String chatSendMessge(String fromUid, T body) {
        // `body` is converted with `String.valueOf`, so its `toString` text is what gets sent.
        return "javascript:window.GroupChat && window.GroupChat.sendMessage('" + escapeJsString(fromUid) + "','" + escapeJsString(body) + "')";
    }

    public static String chatExec(String executor){
        // `executor` is pasted in as a method name without escaping.
        return "javascript:window.GroupChat && window.GroupChat." + executor + "()";
    }

    public static String chatExec(String executor,String param){
        return "javascript:window.GroupChat && window.GroupChat." + executor + "('"+escapeJsString(param)+"')";
    }

    public static String getCordovaJsAssetsPath() {
        return "www/cordova.js";
    }

    public static String setStatusBarState(){
        // A fixed script that passes offsets of 40 and 100 as strings, and logs the response to
        // the console.
        return "javascript:window.zzcjsbridge && window.zzcjsbridge.base_SetStatusBarState({startOffset:\"40\",endOffset:\"100\",success:function(response){console.log(response)}});";
    }
}
