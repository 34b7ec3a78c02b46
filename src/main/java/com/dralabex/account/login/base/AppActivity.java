/*
 * Base activity that sends every setContentView overload down one of two paths, chosen by
 * onCreateCommonAppBar: AppBarHelper wraps the content and supplies the toolbar, or the plain
 * content is set and a toolbar is looked up by id. Either way, any toolbar found is passed to
 * onToolbarCreated, which by default installs it as the support action bar. It also tracks resume
 * state, so onPageResume tells the first resume from later ones and isOnTop reports whether the
 * page is between onResume and onPause.
 */
package com.dralabex.account.login.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dralabex.account.R;
import com.dralabex.account.login.utils.AppBarHelper;

public abstract class AppActivity extends BaseActivity {
    protected AppBarHelper mAppBarHelper;
    protected Toolbar mToolbar;
    /**
     * True only until the first onResume; it is never reset, so every later resume reports false.
     */
    protected boolean isFirstResumed = true;
    /**
     * Starts true, so isOnTop reports true before the first onResume has run.
     */
    protected boolean isResumed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforSetContentView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes to an existing instance, so it is marked as on top again even before
        // onResume runs.
        isResumed = true;
    }

    @Override
    protected void onResume() {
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
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // On this path the helper gets the layout id and builds the toolbar and the wrapping view;
        // only the wrapper reaches the window.
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, layoutResID);
            mToolbar = mAppBarHelper.getToolBar();
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()));
        } else {
            super.setContentView(layoutResID);
            // Without the wrapper the toolbar comes from the layout; mToolbar stays null when the
            // layout has no such view, and onAfterSetContentView then skips the toolbar callback.
            try {
            mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the content is set, so the toolbar is already attached when subclasses
        // receive it.
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolBar();
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()));
        } else {
            super.setContentView(view);
            try {
            mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolBar();
            // The params are applied to the wrapping view, not to the view passed in.
            super.setContentView(mAppBarHelper.getContentView(getFitSystemWindows()), params);
        } else {
            super.setContentView(view, params);
            try {
            mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    public boolean isOnTop() {
        return isResumed;
    }

    protected void onPageResume(boolean isFirst) {

    }

    protected void onAfterSetContentView() {
        if (mToolbar != null) {
            onToolbarCreated(mToolbar);
        }
    }

    protected void onToolbarCreated(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Only used on the common app bar path, where it is passed to AppBarHelper.getContentView.
     */
    protected boolean getFitSystemWindows() {
        return true;
    }

    public CharSequence getPageTitle(Context context) {
        return null;
    }

    protected void onBeforSetContentView() {
    }

    /**
     * Read on every setContentView call to choose between the wrapped and the plain path.
     */
    protected abstract boolean onCreateCommonAppBar();
}
