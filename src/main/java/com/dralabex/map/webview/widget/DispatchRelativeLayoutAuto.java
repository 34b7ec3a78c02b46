/*
 * While dispatching is off, this layout swallows every touch, stores a copy of the latest
 * ACTION_UP and notifies the SimulateTouch listener. autoTouchEvent later replays that copy as a
 * down followed by an up. The replayed events reach child views only when dispatching is on,
 * because with it off they are swallowed again here.
 */
package com.dralabex.map.webview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DispatchRelativeLayoutAuto extends RelativeLayout {

    private boolean isDispatch = false;
    public MotionEvent event;
    SimulateTouch simulateTouch;

    public boolean isDispatch() {
        return isDispatch;
    }

    public void setDispatch(boolean dispatch) {
        isDispatch = dispatch;
    }

    public DispatchRelativeLayoutAuto(Context context) {
        super(context);
        init(null, 0);
    }

    public DispatchRelativeLayoutAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DispatchRelativeLayoutAuto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    private void init(AttributeSet attrs, int defStyle) {
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isDispatch) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // MotionEvent.obtain copies ev, which the system may recycle after dispatch; each
                // new up replaces the stored copy.
                event = MotionEvent.obtain(ev);
                // simulateTouch has to be set through setTouchTest before the first up arrives,
                // otherwise this call throws NullPointerException.
                simulateTouch.onSimulateTouch();
            }
            // Returning true consumes the whole gesture, so child views see none of it.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void autoTouchEvent() {
        if (event != null) {
            // The same stored event serves both phases, so the down and the up share the original
            // coordinates.
            event.setAction(MotionEvent.ACTION_DOWN);
            dispatchTouchEvent(event);
            event.setAction(MotionEvent.ACTION_UP);
            dispatchTouchEvent(event);
        }
    }

    public void setTouchTest(SimulateTouch simulateTouch) {
        this.simulateTouch = simulateTouch;
    }

    public interface SimulateTouch {
        /**
         * 触屏事件触发
         */
        void onSimulateTouch();
    }

}
