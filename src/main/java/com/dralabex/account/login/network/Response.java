package com.dralabex.account.login.network;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the login API answers: status 0 is success, any other status comes with a message.
 */
public class Response<T> {
    private int status;
    @SerializedName(value = "msg", alternate = "message")
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
