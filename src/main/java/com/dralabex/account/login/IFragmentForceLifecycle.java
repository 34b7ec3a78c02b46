package com.dralabex.account.login;

/**
 * Resume and pause hooks that are called explicitly rather than by the system.
 */
public interface IFragmentForceLifecycle {

    void onForceResume();

    void onForcePause();
}
