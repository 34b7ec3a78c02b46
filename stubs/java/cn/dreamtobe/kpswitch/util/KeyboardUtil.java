/* Stand-in for JKeyboardPanelSwitch's KeyboardUtil in the form this app calls: shows and hides the soft keyboard, watches the window for it and tells a listener and the panel. */
package cn.dreamtobe.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;

public class KeyboardUtil {

    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;
    private static int lastKeyboardHeight;

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /** The last keyboard height seen, or a default before the keyboard has shown. */
    public static int getKeyboardHeight(Context context) {
        if (lastKeyboardHeight > 0) {
            return lastKeyboardHeight;
        }
        return (int) (DEFAULT_KEYBOARD_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, IPanelHeightTarget target,
                                                                  OnKeyboardShowingListener listener) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return attach(activity, content, target, listener);
    }

    /** Watches {@code root}: when the visible part of the window shrinks by more than a fifth, the keyboard shows. */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, ViewGroup root, IPanelHeightTarget target,
                                                                  OnKeyboardShowingListener listener) {
        final View watched = root != null ? root : activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                watched.getWindowVisibleDisplayFrame(visible);
                int hidden = watched.getRootView().getHeight() - visible.bottom;
                boolean nowShowing = hidden > watched.getRootView().getHeight() / 5;
                if (nowShowing) {
                    lastKeyboardHeight = hidden;
                }
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (target != null) {
                        target.onKeyboardShowing(nowShowing);
                    }
                    if (listener != null) {
                        listener.onKeyboardShowing(nowShowing);
                    }
                }
            }
        };
        watched.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
