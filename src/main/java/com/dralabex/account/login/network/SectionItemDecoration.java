/*
 * RecyclerView decoration that reserves a band above each row that starts a new section, then
 * paints a light grey strip with the section title in it. isSectionStart compares a row's section
 * with the section of the row above in the shared list. The list must therefore follow the
 * adapter's order and keep each section together. getItemOffsets makes the space and onDraw fills
 * it just above the row's top edge.
 */
package com.dralabex.account.login.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.account.login.phoneCode.PhoneCode;

import java.util.List;

/**
 * Draws the section title (PhoneCode.getSection) above the first row of each section.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private final List<PhoneCode> mData;
    private final Paint mBgPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSectionHeight;
    private final int mPaddingLeft;

    public SectionItemDecoration(Context context, List<PhoneCode> data) {
        mData = data;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 28dp to pixels and rounds half up; for example, density 2.75 gives 77.5, which
        // becomes 77.
        mSectionHeight = (int) (28 * density + 0.5f);
        mPaddingLeft = (int) (16 * density + 0.5f);
        mBgPaint.setColor(0xfff5f5f5);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(13 * density);
    }

    private boolean isSectionStart(int position) {
        // Rejects out-of-range positions, including RecyclerView.NO_POSITION (-1), which views
        // being removed report.
        if (mData == null || position < 0 || position >= mData.size()) {
            return false;
        }
        // TextUtils.equals treats two null sections as equal, so rows without a section form one
        // group.
        return position == 0 || !TextUtils.equals(mData.get(position - 1).getSection(), mData.get(position).getSection());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, isSectionStart(position) ? mSectionHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isSectionStart(position)) {
                int bottom = child.getTop();
                int top = bottom - mSectionHeight;
                c.drawRect(left, top, right, bottom, mBgPaint);
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // Centres the text vertically: fm.top is negative and fm.bottom positive. For a
                // height of 77 with top -30 and bottom 8, the baseline sits (77 - 8 + 30) / 2 =
                // 49.5 px below the band's top.
                float baseline = top + (mSectionHeight - fm.bottom - fm.top) / 2f;
                // String.valueOf keeps a null section from throwing; it prints "null".
                c.drawText(String.valueOf(mData.get(position).getSection()), left + mPaddingLeft, baseline, mTextPaint);
            }
        }
    }
}
