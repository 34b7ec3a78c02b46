/*
 * Dialog base whose content comes from getView; onCreate places it in a new FrameLayout and gives
 * it a minimum width. With alignBottom set, the constructor pins the window to the bottom left and
 * applies a bottom animation style. Otherwise the minimum width is 75% of the screen width. The
 * shorter constructors pass through to the four-argument one, filling in R.style.Dialog and false.
 */
package com.dralabex.account.login.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dralabex.account.R;

/**
 * Dialog基类
 *
 */
public abstract class BaseDialog extends Dialog {
    /**
     * 底部对齐
     */
    protected boolean alignBottom = false;

    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean alignBottom) {
        this(context, R.style.Dialog, alignBottom);
    }

    public BaseDialog(Context context, int theme) {
        this(context, theme, false);
    }

    public BaseDialog(Context context, int theme, boolean alignBottom) {
        super(context, theme);
        this.alignBottom = alignBottom;
        if (alignBottom) {
            // The window placement is changed in the constructor, before onCreate, so it applies
            // from the first show.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            onWindowAttributesChanged(lp);
            getWindow().setWindowAnimations(R.style.DialogAnim_Bottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout fl = new FrameLayout(getContext());
        // getView gets the FrameLayout as its parent, so it can inflate against that parent; the
        // result is then added to it.
        View view = getView(fl);
        view.setMinimumWidth(getMinimumWidth());
        fl.addView(view);
        setContentView(fl);
    }

    protected abstract View getView(ViewGroup parent);

    protected int getMinimumWidth() {
        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        if (!alignBottom) {
            // Example: on a 1080 px wide screen a centred dialog gets 810 px, while a
            // bottom-aligned one keeps the full 1080 px.
            w = (int) (w * 0.75);
        }
        return w;
    }
}
