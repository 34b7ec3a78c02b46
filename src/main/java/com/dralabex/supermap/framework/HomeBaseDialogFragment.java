/*
 * A non-cancelable dialog fragment pinned to the bottom of the window that wraps a view passed in
 * through init. On show it slides the view up from mContentHeight pixels below over 333 ms; on
 * dismiss it slides the view back down and closes the dialog only when that slide ends. init must
 * run before show or dismiss, since both animate mContentView. The isShowing and isDismissing
 * flags drop repeat calls while an animation runs, and key events go to an optional listener.
 */
package com.dralabex.supermap.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.supermap.R;

import java.util.Objects;

public class HomeBaseDialogFragment extends BaseDialogFragment {

    private View mContentView;
    private int mContentHeight;
    private FrameLayout mFrameLayout;
    private boolean isDismissing = false;
    private boolean isShowing = false;
    private OnKeyListener onKeyListener;
    private DismissListener dismissListener;


    /**
     * height is the slide distance in pixels for both animations.
     */
    public void init(View view, int height) {
        mContentView = view;
        mContentHeight = height;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the dialog cannot be canceled, neither an outside touch nor the back key closes
        // it on its own; key handling is left to onKeyListener.
        setCancelable(false);
        mFrameLayout = new FrameLayout(inflater.getContext());
        if (mContentView != null) {
            mFrameLayout.addView(mContentView);
        }
        return mFrameLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.style_dialog);
        // With no listener set, the lambda returns false and the key is not consumed here.
        dialog.setOnKeyListener((dialog_, keyCode, event) -> {
            if (onKeyListener != null) {
                return onKeyListener.onKey(dialog_, keyCode, event);
            }
            return false;
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        setImmersionEnable(true);
        return dialog;
    }

    /**
     * Sets or clears the given bits in the window flags. Example: flags 0b0110 with bits 0b0010
     * become 0b0110 when on and 0b0100 when off.
     */
    private void setWindowFlag(final Window window,
                               final int bits, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    public void setOnKeyListener(OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // isShowing stops a second show from adding the fragment again and restarting the
        // animation while one is running. It is cleared when the animation ends.
        if (isShowing) {
            return;
        }
        isShowing = true;
        super.show(manager, tag);
        // The view starts mContentHeight pixels below its resting place and slides to offset 0;
        // DecelerateInterpolator slows it near the end.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mContentHeight, 0);
        translateAnimation.setDuration(333);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(translateAnimation);
    }

    @Override
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        // The dismiss listener is told at the start of the slide-down, before the dialog actually
        // closes.
        isDismissing = true;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mContentHeight);
        translateAnimation.setDuration(333);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mContentView != null) {
                    // A view that still has a parent cannot be added to another one, so removing
                    // it lets a later onCreateView add the same view again.
                    mFrameLayout.removeView(mContentView);
                }
                // The real dismiss runs only here, after the slide-down, and isDismissing is
                // cleared only after that so a new dismiss can work again.
                HomeBaseDialogFragment.super.dismiss();
                isDismissing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(translateAnimation);
    }

    public interface OnKeyListener {
        boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
