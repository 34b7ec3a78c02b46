/*
 * Forwards touch events either to its own superclass or elsewhere: it first shifts each event by
 * the view's screen offset, then asks the EventInterceptListener whether the event belongs to the
 * Flutter view. Rejected events are dispatched to the first resumed DialogFragment that is not a
 * DialogFlutterFragment, or to the hosting Activity.
 */
package com.dralabex.supermap.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.utils.ActivityUtils;

import java.util.List;

/**
 * Desp:修复触摸问题
 */
public class TouchDispatchLayout extends SnapshotView {
    static final String TAG = TouchDispatchLayout.class.getSimpleName();
    private SuperFlutterView.EventInterceptListener eventInterceptListener;

    public TouchDispatchLayout(Context context) {
        super(context);
    }

    public TouchDispatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDispatchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchDispatchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setEventInterceptListener(SuperFlutterView.EventInterceptListener eventInterceptListener) {
        this.eventInterceptListener = eventInterceptListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Difference between the on-screen top and the view's Y, e.g. screen top 200 and getY 50
        // gives an offset of 150; the event is modified in place.
        int offsetY = (int) (location[1] - getY());
        event.offsetLocation(0, offsetY);
        if (eventInterceptListener == null) {
            return super.onTouchEvent(event);
        }
        boolean isSuperFlutterViewEvent = eventInterceptListener.onTouchEvent(event);
        if (isSuperFlutterViewEvent) {
            return super.onTouchEvent(event);
        } else {
            boolean isGetContext = false;
            Context context = getContext();
            // Unwraps ContextWrapper layers until an Activity is found; any other context stops
            // the search.
            do {
                if (context instanceof Activity) {
                    isGetContext = true;
                } else if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    break;
                }
            } while (!isGetContext);
            if (isGetContext) {
                // Assumes the found Activity is a FragmentActivity; the cast fails otherwise.
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                List<Fragment> result = ActivityUtils.getAllResumeDialogFragment(fragmentActivity);
                // events not consumed by the Flutter view go to the topmost resumed dialog, otherwise to the activity
                for (Fragment fragment : result) {
                    if (fragment instanceof DialogFragment) {
                        if (!(fragment instanceof DialogFlutterFragment)) {
                            return ((DialogFragment) fragment).getDialog().dispatchTouchEvent(event);
                        }
                    }
                }
                return ((Activity) context).dispatchTouchEvent(event);
            }
        }
        // Reached when no Activity backs the context.
        return super.onTouchEvent(event);
    }
}
