package com.dralabex.account.login.customView;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty hooks, so a subclass overrides only what it needs.
 */
public abstract class XTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
