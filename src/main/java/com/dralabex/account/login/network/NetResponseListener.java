/*
 * Result callback: the parsed value, or a message with an optional cause.
 */
package com.dralabex.account.login.network;

public interface NetResponseListener<T> {
    void onSuccess(T result);

    void onError(String msg, Throwable throwable);
}
