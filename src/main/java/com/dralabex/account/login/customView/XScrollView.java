/*
 * A ScrollView that forwards every scroll-position change to a single optional listener after the
 * platform has handled it, passing this view with the new and previous x and y offsets. Setting
 * another listener replaces the last one, and null stops the callbacks.
 */
package com.dralabex.account.login.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {

	private OnScrollChangeListener mOnScrollChangeListener;

	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.mOnScrollChangeListener = onScrollChangeListener;
	}

	public interface OnScrollChangeListener {

		void onScrollChange(XScrollView view, int scrollX, int scrollY, int oldl, int oldt);
	}
}
