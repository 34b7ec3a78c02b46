/*
 * Models a JSON reply envelope whose status, msg, data and code keys are mapped by Gson
 * annotations, while the typed result is set through setResult. The status key may arrive as a
 * number or a boolean, so it is kept raw in jsonStatus and turned into the int status by
 * paraseStatus. That call must happen before isSuccess is relied on.
 */
package com.dralabex.module.common.network.okhttp.response;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HttpResponse<T> {
    private static final String KEY_MSG = "msg";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CODE = "code";
    private static final int STATUS_SUCCESS = 200;
    public static final int ERRORCODE = -9999;

    @SerializedName(KEY_STATUS)
    @Expose
    private JsonElement jsonStatus;
    /**
     * Has no Gson annotation; its value comes only from paraseStatus or setStatus.
     */
    private int status;
    @SerializedName(KEY_MSG)
    @Expose
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A 200 in either field counts as success. status stays 0 until paraseStatus or setStatus
     * runs, so a reply that reports 200 only under the status key reads as failed before then.
     */
    public boolean isSuccess() {
        return this.status == STATUS_SUCCESS || this.code == STATUS_SUCCESS;
    }

    @SerializedName("data")
    @Expose
    private JsonElement data;

    public JsonElement getData() {
        return this.data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    @Expose
    @SerializedName(KEY_CODE)
    private int code;


    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * The number path is tried first, so "status": 200 or "200" gives 200. "status": true gives
     * 200 and false gives 0. If neither parse works, status keeps its previous value.
     */
    public void paraseStatus() {
        if (jsonStatus != null) {
            try {
                status = jsonStatus.getAsNumber().intValue();
            } catch (Exception e) {
                try {
                    status = jsonStatus.getAsBoolean() ? STATUS_SUCCESS : 0;
                } catch (Exception ee) {
                }
            }
        }
    }
}
