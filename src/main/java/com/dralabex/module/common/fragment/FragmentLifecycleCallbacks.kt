/*
 * Gives each fragment an arguments Bundle before it attaches, logs attach, detach, start, resume,
 * pause and stop, and records the latest of those four states as an Int in the arguments.
 * Fragments whose exact class is in excludeFragments are not recorded. When a DialogFragment
 * detaches, the dialog fragment now showing in the activity is resumed again. Pre-attach must run
 * first, so that saveFragmentState later finds a non-null Bundle to write into.
 */
package com.dralabex.module.common.fragment

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.dralabex.module.common.log.LogUtils
import com.dralabex.module.common.utils.ActivityUtils

open class FragmentLifecycleCallbacks @JvmOverloads constructor(val excludeFragments: Array<Class<*>> = emptyArray()) :
    FragmentManager.FragmentLifecycleCallbacks() {

    val TAG = "FragmentLifecycleCallbacks"

    override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
        // Setting arguments after state is saved throws, so the Bundle is only created when state
        // is not saved; otherwise arguments stay null and states are silently not recorded.
        if (f.arguments == null) {
            if (!f.isStateSaved) {
                f.arguments = Bundle()
            }
        }
    }

    /**
     * Whether any parent fragment of the given fragment is a BaseDialogFragment
     */
    fun hasParentDialogFragment(f: Fragment): Boolean {
        // Walks up from the direct parent to the root and returns true at the first
        // BaseDialogFragment; the fragment itself is never tested, and a fragment with no parent
        // yields false.
        var canonicalPath = f
        when {
            canonicalPath.parentFragment != null -> {
                while (canonicalPath.parentFragment != null) {
                    if (canonicalPath.parentFragment is BaseDialogFragment) {
                        return true
                    }
                    canonicalPath = canonicalPath.parentFragment!!
                }
            }
        }
        return false
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        LogUtils.d(TAG,"${f.javaClass.simpleName}     onFragmentAttached")
        super.onFragmentAttached(fm, f, context)
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        LogUtils.d(TAG,"${f.javaClass.simpleName}     onFragmentDetached")
        if (f is DialogFragment) {
            // requireActivity throws if the fragment has no activity at this point.
            val currentActivity = f.requireActivity()
            callCurrentDialogFragmentResume(currentActivity)
        }
    }

    private fun callCurrentDialogFragmentResume(currentActivity: FragmentActivity) {
        val showingDialogFragment =
            ActivityUtils.getShowingDialogFragment(currentActivity)
        // The wrapper case is checked first, so a wrapper passes resume on to its child; any other
        // type, or null, is ignored.
        if (showingDialogFragment is DialogWrapperFragment) {
            showingDialogFragment.callChildFragmentResume()
        } else if (showingDialogFragment is BaseDialogFragment) {
            showingDialogFragment.onResume()
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        LogUtils.d(TAG, "${f.javaClass.simpleName}     onFragmentPaused")
        super.onFragmentPaused(fm, f)

        // Codes written here are 3 started, 4 resumed, 5 paused and 6 stopped; only the last one
        // survives, so started, resumed, paused leaves 5.
        saveFragmentState(f, 5)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        LogUtils.d(TAG, "${f.javaClass.simpleName}     onFragmentResumed")
        super.onFragmentResumed(fm, f)

        saveFragmentState(f, 4)
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        LogUtils.d(TAG, "${f.javaClass.simpleName}     onFragmentStarted")
        super.onFragmentStarted(fm, f)

        saveFragmentState(f, 3)
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        LogUtils.d(TAG, "${f.javaClass.simpleName}     onFragmentStopped")
        super.onFragmentStopped(fm, f)

        saveFragmentState(f, 6)
    }

    // Stores the latest lifecycle state in the fragment's arguments
    private fun saveFragmentState(f: Fragment, state: Int) {
        // contains compares exact classes, so subclasses of an excluded class are still recorded.
        if (!excludeFragments.contains(f.javaClass)) {
            f.arguments?.apply {
                putInt("fragment_state_key", state)
            }
        }
    }
}
