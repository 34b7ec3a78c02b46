/*
 * Extends AppCompatEditText only to report cursor and selection moves. Every onSelectionChanged
 * call goes to the platform first and then, if a listener is set, to that listener along with this
 * view and the new start and end offsets. Only one listener is kept: setting another replaces it,
 * and null stops the callbacks.
 */
package com.dralabex.account.login.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class XEditText extends AppCompatEditText {

    private OnSelectionChangedListener mOnSelectionChangedListener;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mOnSelectionChangedListener != null) {
            mOnSelectionChangedListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.mOnSelectionChangedListener = onSelectionChangedListener;
    }

    public interface OnSelectionChangedListener {

        void onSelectionChanged(XEditText editText, int selStart, int selEnd);
    }
}
