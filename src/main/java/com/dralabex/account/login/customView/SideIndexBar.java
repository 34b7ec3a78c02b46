/*
 * Draws a vertical column of index labels spaced evenly over the view's height and turns touches
 * into a selected label. onSizeChanged and resetItems compute the item height and top margin.
 * onDraw uses these to place each label, and onTouchEvent uses them to map a y position to an
 * index. While a finger is down and a listener is set, a change of index highlights that label in
 * the pressed color, shows it in an optional overlay TextView and notifies the listener. Lifting
 * or cancelling clears the highlight and hides the overlay.
 */
package com.dralabex.account.login.customView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralabex.account.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 快速索引条--用来联系人分组
 *
 */
public class SideIndexBar extends View {

	/**
	 * 默认索引
	 */
	private final static CharSequence[] DEFAULT_INDEX_ITEMS = {
	        "A",
	        "B",
	        "C",
	        "D",
	        "E",
	        "F",
	        "G",
	        "H",
	        "I",
	        "J",
	        "K",
	        "L",
	        "M",
	        "N",
	        "O",
	        "P",
	        "Q",
	        "R",
	        "S",
	        "T",
	        "U",
	        "V",
	        "W",
	        "X",
	        "Y",
	        "Z",
	        "#"
	};

	private Paint mPaint;
	private Paint mTouchedPaint;
	private ColorStateList mTextColor;
	private int mTextSize;
	private List<CharSequence> mIndexItems;

	private int mWidth;
	private int mHeight;

	/**
	 * 每个Index条目高度
	 */
	private float mItemHeight;

	/**
	 * 顶部的margin
	 */
	private float mTopMargin;

	/**
	 * -1 means no label is touched; otherwise it is the index drawn with the touched paint.
	 */
	private int mCurrentIndex = -1;

	/**
	 * 显示的TextView
	 */
	private TextView mOverlayTextView;
	private OnIndexTouchedChangedListener mOnIndexChangedListener;

	public SideIndexBar(Context context) {
		this(context, null);
	}

	public SideIndexBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SideIndexBar);
		// Labels come from the labels attribute, falling back to A–Z plus "#" when it is missing
		// or empty.
		CharSequence[] labels = array.getTextArray(R.styleable.SideIndexBar_labels);
		if (labels == null || labels.length == 0){
			labels = DEFAULT_INDEX_ITEMS;
		}
		mIndexItems = new ArrayList<>();
		mIndexItems.addAll(Arrays.asList(labels));
		ColorStateList textColor = array.getColorStateList(R.styleable.SideIndexBar_label_textColor);
		if (textColor == null){
			// Default colors are black while pressed and gray otherwise; init() reads both states
			// into two paints.
			textColor = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.BLACK, Color.GRAY});
		}
		mTextColor = textColor;
		// The default text size is 12dp in pixels. At density 2.625 that is 31.5 + 0.5 = 32 after
		// truncation.
		mTextSize = array.getDimensionPixelSize(R.styleable.SideIndexBar_label_textSize, dp2px(context, 12));
		array.recycle();
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor.getDefaultColor());

		mTouchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTouchedPaint.setTextSize(mTextSize);
		mTouchedPaint.setColor(mTextColor.getColorForState(new int[]{android.R.attr.state_pressed}, mTextColor.getDefaultColor()));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mIndexItems.size(); i++) {
			CharSequence item = mIndexItems.get(i);
			Paint.FontMetrics metrics = mPaint.getFontMetrics();
			int count = item.length();
			// Centers each label horizontally by its measured width.
			float xPos = (mWidth - mPaint.measureText(item, 0, item.length())) / 2f;
			// Baseline that centers the text's top-to-bottom height in slot i: half the slot plus
			// half the font height, minus the descent below the baseline.
			float yPos = (mItemHeight / 2f + (metrics.bottom - metrics.top) / 2f - metrics.bottom) + mItemHeight * i;
			canvas.drawText(item, 0, count, xPos, mTopMargin + yPos, i == mCurrentIndex ? mTouchedPaint : mPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = getWidth();
		// Keeps the larger of the new and old height, so a shrinking view keeps its earlier
		// height.
		mHeight = Math.max(h, oldh);
		// Integer division: with height 1000 and 27 labels each slot is 37 px, and the 1 px left
		// over becomes a top margin of 0.5 px so the column is centered.
		mItemHeight = mHeight / mIndexItems.size();
		mTopMargin = (mHeight - (mItemHeight * mIndexItems.size())) / 2f;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs on every touch event, not only on release.
		performClick();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				final int itemCount = mIndexItems.size();
				// Maps y to a slot and clamps it, so touches above or below the bar select the
				// first or last label. For example, with 37 px slots, y=100 gives index 2, which
				// is "C" with the defaults.
				int index = (int) (y / mItemHeight);
				if (index < 0) {
					index = 0;
				} else if (index >= itemCount) {
					index = itemCount - 1;
				}

				// The highlight, overlay and callback all require a listener and fire only when
				// the index changes, so moving within one slot reports nothing.
				if (mOnIndexChangedListener != null && index >= 0 && index < itemCount) {
					if (index != mCurrentIndex) {
						mCurrentIndex = index;
						if (mOverlayTextView != null) {
							mOverlayTextView.setVisibility(View.VISIBLE);
							mOverlayTextView.setText(mIndexItems.get(index));
						}
						mOnIndexChangedListener.onIndexChanged(mIndexItems.get(index), index);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mCurrentIndex = -1;
				if (mOverlayTextView != null) {
					mOverlayTextView.setVisibility(View.GONE);
				}
				invalidate();
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 重设新的数据项重绘界面
     */
	public void resetItems(List list) {
		// Replaces the labels in place and recomputes slots from the last known height. Before the
		// first layout the height is 0, so slots stay 0 until onSizeChanged runs. An empty list
		// makes the integer division by the size throw.
		mIndexItems.clear();
		mIndexItems.addAll(list);
		mItemHeight = mHeight / mIndexItems.size();
		mTopMargin = (mHeight - (mItemHeight * mIndexItems.size())) / 2f;
		invalidate();
	}

	private int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public SideIndexBar setOverlayTextView(TextView textView) {
		this.mOverlayTextView = textView;
		return this;
	}

	public SideIndexBar setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
		this.mOnIndexChangedListener = listener;
		return this;
	}

	public interface OnIndexTouchedChangedListener {
		void onIndexChanged(CharSequence label, int index);
	}
}
