package com.dralabex.module.common.activity;

/**
 * A fragment that handles Back itself; true when it did.
 */
public interface OnBackPressListener {

    boolean onBackPressed();
}
