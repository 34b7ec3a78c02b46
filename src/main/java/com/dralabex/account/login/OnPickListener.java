/*
 * Callback for a picker: the chosen position and item, or a cancel.
 */
package com.dralabex.account.login;

public interface OnPickListener<T> {
    void onPicked(int position, T obj);

    void onCancel();
}
