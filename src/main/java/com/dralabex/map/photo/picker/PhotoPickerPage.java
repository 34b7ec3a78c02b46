package com.dralabex.map.photo.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The device's photos by day (ImagePage) over a confirm button that hands the selected paths to the
 * choose listener; at most the chosen maximum can be selected.
 */
public class PhotoPickerPage extends LinearLayout {

    public interface OnChooseImageListener {
        void onChoose(String[] images);
    }

    private final ImagePage mImagePage;
    private final Button mConfirm;
    private int mMaxNumber = Integer.MAX_VALUE;
    private int mMode = ImagePage.MODE_NORMAL;
    private boolean mAllSelect;
    private Toast mMaxToast;
    private OnChooseImageListener mOnChooseListener;

    public PhotoPickerPage(Context context) {
        this(context, null);
    }

    public PhotoPickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mImagePage = new ImagePage(context);
        mImagePage.hideProgressDialog();
        addView(mImagePage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mConfirm = new Button(context);
        mConfirm.setText("确定");
        addView(mConfirm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImagePage.setOnPreChooseImageListener(images -> {
            // true vetoes: selecting more than the maximum. A tap asks before it toggles, so the
            // image is still unselected; a day's select-all marks the image first, so one that
            // takes the count over the maximum is unmarked here.
            if (images.length == 0 || selectedPaths().size() + (images[0].selected ? 0 : 1) <= mMaxNumber) {
                return false;
            }
            images[0].selected = false;
            if (mMaxToast == null) {
                mMaxToast = Toast.makeText(getContext(), "最多选择" + mMaxNumber + "张图片", Toast.LENGTH_SHORT);
            }
            mMaxToast.show();
            return true;
        });
        mConfirm.setOnClickListener(v -> {
            ArrayList<String> paths = selectedPaths();
            if (mOnChooseListener != null && !paths.isEmpty()) {
                mOnChooseListener.onChoose(paths.toArray(new String[0]));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mImagePage.loadFiles(getContext(), null, false, ImagePage.SORT_TYPE_DATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        mImagePage.clear();
        super.onDetachedFromWindow();
    }

    private ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageStore.ImageInfo info : mImagePage.getImages()) {
            if (info.selected) {
                paths.add(info.image);
            }
        }
        return paths;
    }

    public void setChooseMaxNumber(int max) {
        mMaxNumber = max;
    }

    /** ImagePage's mode (MODE_NORMAL, MODE_CHOOSE...). */
    public void setMode(int mode) {
        mMode = mode;
        mImagePage.setMode(mAllSelect ? ImagePage.MODE_CHOOSE : mMode);
    }

    /** Shows each day's select-all button. */
    public void setAllSelect(boolean allSelect) {
        mAllSelect = allSelect;
        mImagePage.setMode(mAllSelect ? ImagePage.MODE_CHOOSE : mMode);
    }

    public void setOnChooseListener(OnChooseImageListener listener) {
        mOnChooseListener = listener;
    }
}
