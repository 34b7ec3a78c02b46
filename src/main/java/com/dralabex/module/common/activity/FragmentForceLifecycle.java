package com.dralabex.module.common.activity;

/**
 * Resume and pause hooks that are called explicitly rather than by the system.
 */
public interface FragmentForceLifecycle {

    void onForceResume();

    void onForcePause();
}
