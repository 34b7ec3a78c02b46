/*
 * Base fragment that builds its view from getLayoutId, either inflated directly or wrapped by
 * AppBarHelper, and records lifecycle flags as callbacks arrive. Visibility is worked out
 * recursively: a fragment counts as visible only if it and each AppFragment ancestor are visible,
 * and a parent that is not an AppFragment ends the chain with its own isVisible. Like the activity
 * base, onResume tells the first resume from later ones through onPageResume.
 */
package com.dralabex.account.login.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dralabex.account.login.utils.AppBarHelper;

public abstract class AppFragment extends BaseFragment {
    protected AppBarHelper mAppBarHelper;
    protected Toolbar mToolbar;
    protected boolean isFirstResumed = true;
    protected boolean isCreated = false;
    protected boolean isActivityCreated = false;
    protected boolean isResumed = true;
    protected boolean isHiddenChanged = false;

    /**
     * isResumed() here is the framework Fragment method, not the isResumed field, so this follows
     * the real lifecycle state.
     */
    public boolean isTopVisible() {
        return isResumed() && isPageVisible();
    }

    /**
     * Example: a child whose AppFragment parent sits in a hidden grandparent returns false, even
     * when the child and parent are themselves visible.
     */
    public boolean isPageVisible() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof AppFragment) {
                return ((AppFragment) parentFragment).isPageVisible() && isVisible();
            } else {
                return parentFragment.isVisible() && isVisible();
            }
        }
        return isVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A layout id of zero or less gives a null view, so the fragment has no UI.
        if (layoutId > 0) {
            if (onCreateCommonAppBar()) {
                // On this path the inflater and container are unused; the wrapper is built from
                // mActivity and returned whole.
                mAppBarHelper = new AppBarHelper(mActivity, layoutId);
                return mAppBarHelper.getContentView(getFitSystemWindows());
            } else {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                return inflater.inflate(layoutId, container, false);
            }

        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (isFirstResumed) {
            isFirstResumed = false;
            onPageResume(true);
        } else {
            onPageResume(false);
        }
    }

    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only records that a change happened; the hidden value is not kept and the flag is never
        // cleared here.
        isHiddenChanged = true;
    }

    protected abstract boolean onCreateCommonAppBar();

    public void onPageResume(boolean isFirst) {

    }

    /**
     * Makes the toolbar's navigation icon act as the host activity's back press.
     */
    protected void onToolbarCreated(final Toolbar toolbar) {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * Defaults to false, and is only read when the common app bar is used.
     */
    protected boolean getFitSystemWindows() {
        return false;
    }
}
