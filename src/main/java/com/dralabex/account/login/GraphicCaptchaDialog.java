/*
 * Shows an image captcha, lets the user type it, checks the answer with the server and hands the
 * returned session id to a Callback. A fresh request serial is made for each image load and sent
 * again with the check, so an answer is checked against the latest image. The captcha loads as
 * soon as the dialog is created, so setRiskToken has to be called before the dialog is shown.
 * Tapping the image clears the input and loads a new one.
 */
package com.dralabex.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.dralabex.account.R;
import com.dralabex.account.login.base.BaseDialog;
import com.dralabex.account.login.customView.XTextWatcher;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.utils.EncryptUtils;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.account.login.utils.Utils;

public class GraphicCaptchaDialog extends BaseDialog implements View.OnClickListener {

    public interface Callback {
        /**
         * Graphic Captcha Checked callback
         *
         * @param captchaDialog Graphic Captcha Dialog
         * @param sessionId session id returned after the captcha was checked
         */
        void onGraphicCaptchaChecked(GraphicCaptchaDialog captchaDialog, String sessionId);
    }

    /**
     * May be null, in which case a successful check has no effect.
     */
    private Callback mCallback;

    private final Activity mActivity;
    /**
     * Graphic Captcha Image
     */
    private ImageView mIvCaptcha;
    /**
     * Inputting Graphic Captcha EditText
     */
    private EditText mEtCaptcha;
    /**
     * is display ui error msg
     */
    private TextView mTvErrorTip;
    /**
     * Positive Button
     */
    private Button mBtnPositive;
    /**
     * risk token
     */
    private String mRiskToken;
    /**
     * check server require Sn
     */
    private String mReqSn;

    public GraphicCaptchaDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    public GraphicCaptchaDialog setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public GraphicCaptchaDialog setRiskToken(String riskToken){
        mRiskToken = riskToken;
        return this;
    }

    @Override
    protected View getView(ViewGroup root) {
        return View.inflate(getContext(), R.layout.account_dialog_graphic_captcha, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvErrorTip = (TextView) findViewById(R.id.tv_error);
        mEtCaptcha = (EditText) findViewById(R.id.et_captcha_graphic);
        mIvCaptcha = (ImageView) findViewById(R.id.iv_captcha_graphic);
        mBtnPositive = (Button) findViewById(R.id.positiveButton);

        mIvCaptcha.setOnClickListener(this);
        mBtnPositive.setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);

        // The positive button is enabled only while the field holds text, and any edit hides the
        // previous error tip.
        mEtCaptcha.addTextChangedListener(new XTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mBtnPositive.setEnabled(true);
                } else {
                    mBtnPositive.setEnabled(false);
                }
                mTvErrorTip.setVisibility(View.INVISIBLE);
            }
        });

        loadGraphicCaptcha();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_captcha_graphic) {
            mEtCaptcha.setText(null);
            loadGraphicCaptcha();
        } else if (id == R.id.positiveButton) {
            checkGraphicCaptcha();
        } else if (id == R.id.negativeButton) {
            dismiss();
        }
    }

    /**
     * load init graphic captcha
     */
    private void loadGraphicCaptcha() {
        // The serial is the MD5 of the current time in milliseconds and is replaced on every load.
        mReqSn = EncryptUtils.encryptMD5ToString(String.valueOf(System.currentTimeMillis()));
        LoginServerApi.getInstance().loadGraphicCaptcha(mActivity, mRiskToken, mReqSn, new NetResponseListener2<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Loaded bytes are stretched to fill the view; on error a placeholder icon is
                // shown centered and the error text is toasted.
                mIvCaptcha.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(mActivity).load(bytes).into(mIvCaptcha);
            }

            @Override
            public void onError(String res, Throwable e) {
                mIvCaptcha.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mIvCaptcha.setImageResource(R.drawable.account_icon_graphic_captcha);
                ToastUtils.showShort(res);
            }
        });

    }

    /**
     * Returns false without a request when the trimmed input is empty (after a hint toast) or no
     * serial exists yet; true only means the check was sent, and the result arrives
     * asynchronously.
     */
    private boolean checkGraphicCaptcha() {
        String authCode = mEtCaptcha.getText().toString().trim();
        if (TextUtils.isEmpty(authCode)) {
            ToastUtils.showShort(R.string.account_graphic_captcha_dialog_hint);
            return false;
        }
        if (TextUtils.isEmpty(mReqSn)) {
            return false;
        }
        LoginServerApi.getInstance().checkGraphicCaptcha(mActivity, mRiskToken, authCode, mReqSn, new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onSuccess(Response<JsonElement> res) {
                int status = res.getStatus();

                // Statuses 100 and 101 show the server's message inline, and the dialog stays open
                // for another try.
                if (status == 100 || status == 101) {
                    mTvErrorTip.setText(res.getMessage());
                    mTvErrorTip.setVisibility(View.VISIBLE);
                    return;
                }

                JsonElement jsonElement = res.getData();

                // Status 0 with data present reads "csessionid" from the data object; a missing or
                // non-string field is swallowed, leaving isPass empty so the callback is not
                // called. The dialog does not dismiss itself here; the callback receives it.
                if (res.getStatus() == 0 && jsonElement != null && !jsonElement.isJsonNull()) {
                    if (mCallback == null) return;
                    String isPass = null;
                    try {
                        if (jsonElement.isJsonObject()) {
                            isPass = jsonElement.getAsJsonObject().get("csessionid").getAsString();
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                    if (!TextUtils.isEmpty(isPass)) {
                        mCallback.onGraphicCaptchaChecked(GraphicCaptchaDialog.this, isPass);
                    }
                } else {
                    // Any other status leads to the generic failure toast; the server message
                    // passed here is not shown.
                    onError(res.getMessage(), null);
                }
            }

            @Override
            public void onError(String res, Throwable e) {
                ToastUtils.showShort(Utils.getContext().getString(R.string.account_ali_security_failed));
            }
        });

        return true;
    }
}
