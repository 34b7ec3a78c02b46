/*
 * Keeps the activity's content view as tall as the visible window frame. assist registers a
 * global-layout listener and unAssist removes it, so every assist needs a matching unAssist. On
 * each layout pass, resize sets a new height only when the visible frame's bottom edge has moved.
 */
package com.dralabex.account.login.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the content to the visible frame while the soft keyboard is shown, for windows where
 * adjustResize has no effect (before Lollipop, translucent status bar).
 */
public class KeyboardHelper {
    private final View mContent;
    private int mLastHeight;
    /**
     * One listener instance is kept so that unAssist can remove the same object that assist added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            resize();
        }
    };

    public KeyboardHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Resizes the first child of android.R.id.content, or the content frame itself when the
        // frame has no child yet.
        mContent = content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    public void assist() {
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    public void unAssist() {
        mContent.getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
    }

    private void resize() {
        Rect r = new Rect();
        mContent.getWindowVisibleDisplayFrame(r);
        // Uses the visible frame's bottom edge as the height, so when the keyboard covers the
        // lower part, the content ends just above it.
        int height = r.bottom;
        // mLastHeight starts at 0, so the first layout always applies a height. Because
        // requestLayout triggers another global layout, this equality check stops the loop.
        if (height != mLastHeight) {
            ViewGroup.LayoutParams params = mContent.getLayoutParams();
            params.height = height;
            mContent.requestLayout();
            mLastHeight = height;
        }
    }
}
