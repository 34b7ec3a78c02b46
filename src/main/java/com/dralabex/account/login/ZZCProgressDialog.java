/*
 * Modal loading dialog that shows a spinning image with an optional message in a dark or light
 * theme. The constructor fixes the theme and dim style and makes the dialog non-cancellable.
 * onCreate binds the views and builds the rotation animator, and show, dismiss and cancel start or
 * stop that animator around the dialog's own calls.
 */
package com.dralabex.account.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.dralabex.account.R;
import com.dralabex.account.login.base.BaseDialog;
import com.dralabex.account.login.utils.Utils;
import com.dralabex.module.common.utils.SizeUtils;

public class ZZCProgressDialog extends BaseDialog {

    private boolean dark;
    private Context context;
    private ViewGroup mVgRoot;
    private ImageView mIvLoading;
    private TextView mTvMessage;
    private String mMessage;
    private ObjectAnimator mWheelAnimator;

    public ZZCProgressDialog(Context context) {
        this(context, false, false);
    }

    public ZZCProgressDialog(Context context, boolean dark, boolean nonDim) {
        super(context, nonDim ? R.style.Dialog_Transparent_NonDim : R.style.Dialog_Transparent);
        this.dark = dark;
        this.context = context;
        // Neither the back key nor an outside touch closes it, so code must dismiss it explicitly.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected int getMinimumWidth() {
        return SizeUtils.dp2px(context,140);
    }

    @Override
    protected View getView(ViewGroup root) {
        return  View.inflate(getContext(), R.layout.account_dialog_progress,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVgRoot = (ViewGroup)findViewById(R.id.vg_root);
        mIvLoading = (ImageView)findViewById(R.id.iv_loading_center);
        mTvMessage = (TextView)findViewById(R.id.tv_message);
        // The light theme also tints the spinner and recolours the message; the dark theme keeps
        // the layout's own colours.
        if (dark) {
            mVgRoot.setBackgroundResource(R.drawable.account_bg_dialog_progress_dark);
        } else {
            mVgRoot.setBackgroundResource(R.drawable.account_bg_dialog_progress_light);
            ColorStateList colorStateList = ContextCompat.getColorStateList(Utils.getContext(), R.color.textColor_cc);
            ImageViewCompat.setImageTintList(mIvLoading,colorStateList);
            mTvMessage.setTextColor(ContextCompat.getColor(Utils.getContext(),R.color.textColor_66));
        }
        // Applies a message that setMessage stored before the views existed.
        if(!TextUtils.isEmpty(mMessage)){
            mTvMessage.setText(mMessage);
        }
        // One full turn every 500 ms, restarting forever at constant speed until dismiss or cancel
        // stops it.
        mWheelAnimator = ObjectAnimator.ofFloat(mIvLoading, "rotation", 0f,360).setDuration(500);
        mWheelAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mWheelAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mWheelAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void show() {
        // Exceptions from the base show are swallowed; the first show runs onCreate, which creates
        // the animator started below.
        try {
            super.show();
        }catch (Exception exception){

        }
        if( mWheelAnimator!=null ) {
            mWheelAnimator.start();
        }
    }

    @Override
    public void dismiss() {
        // end() jumps the rotation to its final value, while cancel() below stops it where it is.
        if( mWheelAnimator!=null ) {
            mWheelAnimator.end();
        }
        super.dismiss();
    }

    @Override
    public void cancel() {
        if(mWheelAnimator!=null){
            mWheelAnimator.cancel();
        }
        super.cancel();
    }

    /**
     * Null or empty messages are ignored and keep the current text; otherwise the message is
     * stored for onCreate and shown at once if the view exists.
     */
    public ZZCProgressDialog setMessage(String message) {
        if(!TextUtils.isEmpty(message)){
            mMessage = message;
            if(mTvMessage!=null){
                mTvMessage.setText(message);
            }
        }
        return this;
    }
}
