/*
 * Splits the raw string on semicolons and keeps, for each key, the text between "key={" and the
 * last "}" of that piece. Keys that never appear stay null.
 */
package com.dralabex.map.webview.bean;

import android.text.TextUtils;

/** The result string Alipay's PayTask returns: "resultStatus={..};result={..};memo={..}". */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    private static String gatValue(String content, String key) {
        String prefix = key + "={";
        // For "memo={ok}", the prefix length is 6 and end is 8, giving "ok". A piece without the
        // prefix or the closing brace gives "".
        int end = content.lastIndexOf("}");
        return content.startsWith(prefix) && end >= prefix.length() ? content.substring(prefix.length(), end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
