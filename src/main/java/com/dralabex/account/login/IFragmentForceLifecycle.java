/*
 * Adds forced resume and pause callbacks to the FragmentForceLifecycle contract.
 */
package com.dralabex.account.login;

import com.dralabex.module.common.activity.FragmentForceLifecycle;

public interface IFragmentForceLifecycle extends FragmentForceLifecycle {

    void onForceResume();

    void onForcePause();
}
