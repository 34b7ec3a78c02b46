/*
 * Base for dialogs whose subclasses only supply a content view, which is wrapped in a FrameLayout
 * and given a minimum width from the screen. Bottom-aligned dialogs set their gravity and slide
 * animation in the constructor and take the full screen width; other dialogs take three quarters
 * of it.
 */
package com.dralabex.map.webview.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dralabex.map.webview.R;

/**
 * Dialog基类
 */
public abstract class BaseDialog extends Dialog {

    protected boolean alignBottom = false;

    /**
     * 默认构造函数
     *
     * @param context
     */
    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean alignBottom) {
        this(context, R.style.Dialog, alignBottom);
    }

    public BaseDialog(Context context, int themeResId, boolean alignBottom) {
        super(context, themeResId);
        this.alignBottom = alignBottom;

        if (alignBottom) {
            // The attributes are edited in place, and onWindowAttributesChanged pushes the new
            // gravity back to the window.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            onWindowAttributesChanged(lp);
            getWindow().setWindowAnimations(R.style.DialogAnim_Bottom);
        }
    }

    public BaseDialog(Context context, int themeResId) {
        this(context, themeResId, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fl = new FrameLayout(getContext());
        View view = getView(fl);
        // A minimum width, not a fixed one, so wider content can still grow past it.
        view.setMinimumWidth(getMinimumWidth());
        fl.addView(view);
        setContentView(fl);
    }

    protected int getMinimumWidth() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (alignBottom) {
            return screenWidth;
        } else {
            // On a 1080-pixel-wide screen a centered dialog gets at least 810 pixels; the int cast
            // drops any fraction.
            return (int) (screenWidth * 0.75);
        }
    }

    /**
     * Called from onCreate with the FrameLayout as parent; the returned view is added to that
     * FrameLayout, so it must not already have a parent.
     */
    protected abstract View getView(ViewGroup parnet);
}
