package com.dralabex.account.login.network;

import okhttp3.Request;

/**
 * Listener with the request's start and end hooks; both run on the main thread around the result.
 */
public abstract class NetResponseListener2<T> implements NetResponseListener<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(String msg, Throwable throwable);
}
