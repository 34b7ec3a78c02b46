/*
 * Searches an activity's support fragment manager for dialog fragments: either the one whose
 * dialog is on screen, or all that are resumed. Both methods walk the fragment list from its end,
 * so the last fragment in the list is checked first. Both accept a null activity.
 */
package com.dralabex.module.common.utils;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

    /**
     * The top-most dialog fragment of the activity whose dialog is showing, or null.
     */
    public static Fragment getShowingDialogFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walking from the end returns the last matching fragment in the list; earlier fragments
        // are never reached once a match is found.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // A fragment that is being removed may still show its dialog while dismissing, so it
            // is skipped.
            if (fragment instanceof DialogFragment && fragment.isAdded() && !fragment.isRemoving()) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Every resumed dialog fragment of the activity, top-most first.
     */
    public static List<Fragment> getAllResumeDialogFragment(FragmentActivity activity) {
        // The result is never null: a null activity or no match gives an empty list.
        List<Fragment> result = new ArrayList<>();
        if (activity == null) {
            return result;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Unlike getShowingDialogFragment, this does not check whether the dialog is showing.
            if (fragment instanceof DialogFragment && fragment.isResumed()) {
                result.add(fragment);
            }
        }
        return result;
    }
}
