/*
 * Builds a confirm dialog on top of BaseDialog with an optional title, a message and up to two
 * buttons. Each public setter stores its values in fields and then calls a private apply method.
 * That method does nothing while the views are still null, so setters may be called before the
 * dialog is shown. onCreate then looks up the views and replays every stored value in a fixed
 * order. Empty text hides a part together with its divider, and the two button appliers read each
 * other's text to choose the divider and the background level.
 */
package com.dralabex.account.login.customView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralabex.account.R;
import com.dralabex.account.login.base.BaseDialog;

/**
 * 带标题，提示语，确认，取消的对话框
 *
 */
public class AlertDialog extends BaseDialog {

    /**
     * Text shown by each part; an empty or null value hides that part when applied. The
     * constructor fills the title and both button texts from string resources.
     */
    private CharSequence    mTitle;
    private CharSequence    mMessage;
    private CharSequence    mPositiveText;
    private CharSequence    mNegativeText;

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    private Button          mPositiveView;
    private Button          mNegativeView;

    private TextView        mTitleView;
    private TextView        mMessageView;
    private LinearLayout    mRootLayout;

    /**
     * Title gravity is always applied, unlike the style, size and color fields below, where zero
     * (or a non-positive size) leaves the view's current value untouched.
     */
    private int             mTitleGravity;

    private int             mMessageStyle;
    private int             mTitleStyle;

    /**
     * When false, the title divider is hidden and the message loses its top padding.
     */
    private boolean         mShowTitleLine = true;
    private Drawable        mTitleIcon;
    private int             mTitleColor;
    private float           mtitleSize;
    private float           mMessageSize;
    private float           mPositiveSize;
    private float           mNegativeSize;
    private int             mMessageGravity;
    private int             mMessageColor;
    private int             mPositiveColor;
    private int             mNegativeColor;
    /**
     * Null keeps whatever padding the message view already has.
     */
    private Rect            mMessagePadding;
    /**
     * Root height in pixels; zero or less leaves the layout's own height.
     */
    private int             mDialogHeigh;
    private View            mLineTitle;
    private View            mLineMessage;
    private View            mLineBtn;

    public AlertDialog(Context context) {
        super(context);
        mTitle = context.getString(R.string.account_title_prompt);
        mPositiveText = context.getString(R.string.account_sure_tips);
        mNegativeText = context.getString(R.string.account_cancel_tips);
        mTitleGravity = Gravity.CENTER;
    }

    @Override
    protected View getView(ViewGroup rootView) {
        return View.inflate(getContext(), R.layout.account_dialog_alert, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootLayout = findViewById(R.id.alert_root);
        // Sizing the root's layout params here, before the first layout pass, lets the width and
        // any stored height take effect when the dialog first lays out.
        mRootLayout.getLayoutParams().width = getMinimumWidth();
        setHeigh();

        // Views must be found before the appliers below run, because each applier only touches
        // non-null views, and setTitle() also reads mLineTitle and mMessageView.
        mTitleView = findViewById(R.id.title);
        mMessageView = findViewById(R.id.message);
        mNegativeView = findViewById(R.id.negativeButton);
        mPositiveView = findViewById(R.id.positiveButton);
        mLineTitle = findViewById(R.id.line_title);
        mLineMessage = findViewById(R.id.line_message);
        mLineBtn = findViewById(R.id.line_btn);

        // Order matters: setTitle() may zero the message's top padding, and setMessage() then
        // overrides it if a padding Rect was given. The positive and negative appliers also each
        // check the other's text.
        setTitle();
        setMessage();
        setPositiveButton();
        setNegativeButton();
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title, Gravity.CENTER, null, true);
    }

    public AlertDialog setTitle(CharSequence title, int global, Drawable icon, boolean line) {
        mTitle = title;
        mTitleGravity = global;
        mTitleIcon = icon;
        mShowTitleLine = line;
        setTitle();
        return this;
    }

    /**
     * Leaves the icon and the divider flag as they were.
     */
    public AlertDialog setTitle(CharSequence title, float size, int color, int global, int style) {
        mTitleGravity = global;
        mTitleStyle = style;
        mTitle = title;
        mtitleSize = size;
        mTitleColor = color;
        setTitle();
        return this;
    }

    /**
     * Applies all title fields; before onCreate it is a no-op and the values wait in the fields.
     */
    private void setTitle() {
        if (mTitleView != null) {
            // Zero style, non-positive size and zero color are skipped, so a later call with those
            // values cannot reset an earlier one.
            if (mTitleStyle != 0) {
                mTitleView.setTypeface(Typeface.defaultFromStyle(mTitleStyle));
            }
            if (mtitleSize > 0) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mtitleSize);
            }

            if (mTitleColor != 0) {
                mTitleView.setTextColor(mTitleColor);
            }
            mTitleView.setGravity(mTitleGravity);
            if (TextUtils.isEmpty(mTitle)) {
                mLineTitle.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
            } else {
                if (mShowTitleLine) {
                    mLineTitle.setVisibility(View.VISIBLE);
                } else {
                    mLineTitle.setVisibility(View.GONE);
                    // Without a divider the message sits right under the title, so its top padding
                    // is dropped while left, right and bottom are kept.
                    mMessageView.setPadding(mMessageView.getPaddingLeft(), 0, mMessageView.getPaddingRight(),
                        mMessageView.getPaddingBottom());
                }
                mTitleView.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(mTitle);
            // A null icon removes any previously set left drawable.
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(mTitleIcon, null, null, null);
        }
    }

    public AlertDialog setMessage(CharSequence message) {
        // Passes 0 for size and color, which setMessage() treats as keep-current, and null
        // padding, so any earlier padding stays.
        return setMessage(message, Gravity.CENTER, 0, 0);
    }

    public AlertDialog setMessage(CharSequence message, int global, float size, int color) {
        return setMessage(message, global, size, color, null);
    }

    public AlertDialog setMessage(CharSequence message, int global, float size, int color, Rect padding) {
        mMessage = message;
        mMessageGravity = global;
        mMessageSize = size;
        mMessageColor = color;
        mMessagePadding = padding;
        setMessage();
        return this;
    }

    /**
     * Unlike the padding overload, this one sets the typeface style and leaves the stored padding
     * unchanged.
     */
    public AlertDialog setMessage(CharSequence message, float size, int color, int global, int style) {
        mMessageGravity = global;
        mMessageStyle = style;
        mMessage = message;
        mMessageSize = size;
        mMessageColor = color;
        setMessage();
        return this;
    }

    private void setMessage() {
        if (mMessageView != null) {
            mMessageView.setGravity(mMessageGravity);
            if (mMessageStyle != 0) {
                mMessageView.setTypeface(Typeface.defaultFromStyle(mMessageStyle));
            }
            if (mMessageSize > 0) {
                // Uses TextView's default unit, which is scaled pixels, matching the explicit SP
                // used for the title and buttons.
                mMessageView.setTextSize(mMessageSize);
            }
            if (mMessageColor != 0) {
                mMessageView.setTextColor(mMessageColor);
            }
            if (mMessagePadding != null) {
                mMessageView.setPadding(mMessagePadding.left, mMessagePadding.top, mMessagePadding.right,
                    mMessagePadding.bottom);
            }
            // The message divider follows the message's visibility.
            if (TextUtils.isEmpty(mMessage)) {
                mLineMessage.setVisibility(View.GONE);
                mMessageView.setVisibility(View.GONE);
            } else {
                mLineMessage.setVisibility(View.VISIBLE);
                mMessageView.setVisibility(View.VISIBLE);
            }
            mMessageView.setText(mMessage);
        }
    }

    public AlertDialog setPositiveButton(CharSequence msg, View.OnClickListener listener) {
        return setPositiveButton(msg, 0, 0, listener);
    }

    /**
     * Size in sp and color 0 mean keep the current value; a null listener makes a visible button
     * dismiss the dialog.
     */
    public AlertDialog setPositiveButton(CharSequence msg,
                                         float size,
                                         int color,
                                         View.OnClickListener listener) {
        mPositiveText = msg;
        mPositiveSize = size;
        mPositiveColor = color;
        mPositiveListener = listener;
        setPositiveButton();
        return this;
    }

    private void setPositiveButton() {
        if (mPositiveView != null) {
            if (mPositiveSize > 0) {
                mPositiveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPositiveSize);
            }
            if (mPositiveColor != 0) {
                mPositiveView.setTextColor(mPositiveColor);
            }
            // A hidden button still gets the raw listener, which may be null. The divider between
            // buttons is hidden because at most one button shows.
            if (TextUtils.isEmpty(mPositiveText)) {
                mPositiveView.setVisibility(View.GONE);
                mLineBtn.setVisibility(View.GONE);
                mPositiveView.setOnClickListener(mPositiveListener);
            } else {
                mPositiveView.setVisibility(View.VISIBLE);
                // The background drawable level picks the shape: 0 when this is the only button,
                // and 2 when both show (the negative uses 3). For example, positive "OK" with
                // empty negative text gives level 0 and no divider, while both set gives 2 and 3
                // with the divider visible.
                if (TextUtils.isEmpty(mNegativeText)) {
                    mLineBtn.setVisibility(View.GONE);
                    mPositiveView.getBackground().setLevel(0);
                } else {
                    mLineBtn.setVisibility(View.VISIBLE);
                    mPositiveView.getBackground().setLevel(2);
                }

                // Only this button's level and the shared divider are updated here. The negative
                // button's level is recomputed only when its own applier runs.
                mPositiveView.setOnClickListener(checkOnClickListener(mPositiveListener));
            }
            mPositiveView.setText(mPositiveText);
        }
    }

    public AlertDialog setNegativeButton(CharSequence msg, View.OnClickListener listener) {
        return setNegativeButton(msg, 0, 0, listener);
    }

    public AlertDialog setNegativeButton(CharSequence msg,
                                         float size,
                                         int color,
                                         View.OnClickListener listener) {
        mNegativeSize = size;
        mNegativeColor = color;
        mNegativeText = msg;
        mNegativeListener = listener;
        setNegativeButton();
        return this;
    }

    private void setNegativeButton() {
        if (mNegativeView != null) {
            if (mNegativeSize > 0) {
                mNegativeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mNegativeSize);
            }
            if (mNegativeColor != 0) {
                mNegativeView.setTextColor(mNegativeColor);
            }
            if (TextUtils.isEmpty(mNegativeText)) {
                mNegativeView.setVisibility(View.GONE);
                mLineBtn.setVisibility(View.GONE);
                mNegativeView.setOnClickListener(mNegativeListener);
            } else {
                mNegativeView.setVisibility(View.VISIBLE);
                // Mirrors the positive case: level 0 alone, 3 beside the positive button.
                if (TextUtils.isEmpty(mPositiveText)) {
                    mLineBtn.setVisibility(View.GONE);
                    mNegativeView.getBackground().setLevel(0);
                } else {
                    mLineBtn.setVisibility(View.VISIBLE);
                    mNegativeView.getBackground().setLevel(3);
                }
                mNegativeView.setOnClickListener(checkOnClickListener(mNegativeListener));
            }
            mNegativeView.setText(mNegativeText);
        }
    }

    /**
     * Height in pixels; zero or negative is stored but ignored.
     */
    public AlertDialog setHeigh(int heigh) {
        mDialogHeigh = heigh;
        setHeigh();
        return this;
    }

    private void setHeigh() {
        if (mRootLayout != null && mDialogHeigh > 0) {
            mRootLayout.getLayoutParams().height = mDialogHeigh;
        }
    }

    /**
     * Wraps a null listener into one that dismisses the dialog. A supplied listener is returned
     * as-is, so this code does not dismiss the dialog when that button is clicked.
     */
    private View.OnClickListener checkOnClickListener(View.OnClickListener listener) {
        if (listener == null) {
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        return listener;
    }

    /**
     * These getters return null until onCreate has run.
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    public TextView getPositiveView() {
        return mPositiveView;
    }

    public TextView getNegativeView() {
        return mNegativeView;
    }

}
