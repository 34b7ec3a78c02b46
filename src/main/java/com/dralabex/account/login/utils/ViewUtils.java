/*
 * Helper for one-shot layout callbacks: the wrapped listener stays registered until onLayout
 * returns true.
 */
package com.dralabex.account.login.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Callback run on each global layout of the view until it reports that it is done.
     */
    public interface GlobalLayoutListener {
        /**
         * @return true once done, which removes the listener
         */
        boolean onLayout(View view);
    }

    public static void addGlobalLayoutListener(final View view, final GlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listener.onLayout(view)) {
                    // The removal happens inside the callback, so a listener that returns true on
                    // its first layout runs exactly once.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
}
