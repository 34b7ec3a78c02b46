/*
 * Renders a row of single-character XEditText boxes for entering a captcha; the count, size,
 * background, input type, colour and cursor come from XML attributes. The layout itself listens to
 * every box: typing a character moves focus to the next box, delete clears a box and moves focus
 * back, and each text change gathers all boxes and reports them to OnInputListener. Once every box
 * holds a character, the joined string is reported as well. Focus tracking depends on each box's
 * id equalling its child index. init sets these ids, and the addView override keeps them aligned
 * by accepting only XEditText children.
 */
package com.dralabex.account.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralabex.account.R;
import com.dralabex.account.login.customView.XEditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class CaptchaLayout extends LinearLayout implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener, XEditText.OnSelectionChangedListener {

    /**
     * Values of the et_inputType attribute; any other value falls back to numeric input.
     */
    private static final int INPUT_TYPE_NUMBER = 0;    //只能输入数字
    private static final int INPUT_TYPE_NUMBER_PASSWORD = 1; //数字密码
    private static final int INPUT_TYPE_TEXT = 2; //文本
    private static final int INPUT_TYPE_TEXT_PASSWORD = 3; //文本密码

    private Context mContext;
    private OnInputListener mListener;
    private int mEtCount, mEtWidth, mEtHeight, mEtBg, mEtInputType, mEtTextColor, mCursorDrawable;
    private float mEtTextSize;
    /**
     * Reused on each report; each slot holds a box's Editable as returned by getText.
     */
    private Editable[] mInputArray;
    /**
     * Index of the box that last gained focus, updated by onFocusChange.
     */
    private int mCurrentIndex;
    /**
     * Time of the last delete-key handling, used to skip repeats within 100 ms.
     */
    private long clickDelKeyTime = 0L;

    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {
    }

    public void setOnInputListener(OnInputListener l) {
        mListener = l;
    }

    public CaptchaLayout(Context context) {
        this(context, null);
    }

    public CaptchaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaLayout(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        mContext = ctx;
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.CaptchaLayout);
        mEtCount = typedArray.getInteger(R.styleable.CaptchaLayout_et_count, 4);
        // A zero or negative count is replaced by 4, so at least one box always exists.
        mEtCount = mEtCount <= 0 ? 4 : mEtCount;
        mEtWidth = typedArray.getDimensionPixelSize(R.styleable.CaptchaLayout_et_width, dp2px(ctx, 64));
        mEtHeight = typedArray.getDimensionPixelSize(R.styleable.CaptchaLayout_et_height, dp2px(ctx, 80));
        mEtBg = typedArray.getResourceId(R.styleable.CaptchaLayout_et_background, R.drawable.account_selector_bg_input_captcha);
        mEtInputType = typedArray.getInt(R.styleable.CaptchaLayout_et_inputType, INPUT_TYPE_NUMBER);
        mEtTextColor = typedArray.getColor(R.styleable.CaptchaLayout_et_textColor, 0xff000000);
        // Defaults to half the box height in pixels: the default 80 dp at density 2.0 is 160 px,
        // so the text is 80 px.
        mEtTextSize = typedArray.getDimensionPixelSize(R.styleable.CaptchaLayout_et_textSize, mEtHeight / 2);
        mCursorDrawable = typedArray.getResourceId(R.styleable.CaptchaLayout_et_textCursorDrawable, R.drawable.account_input_cursor);
        typedArray.recycle();
        init();
    }

    private void init() {
        for (int i = 0; i < mEtCount; i++) {
            XEditText etItem = new XEditText(mContext);
            initEditText(etItem, i);
            addView(etItem);
            //获取焦点
            if (i == 0) {
                etItem.setFocusable(true);
            }
        }
        // Sized to the box count; callbackResult fills one slot per box.
        mInputArray = new Editable[mEtCount];
    }

    /**
     * 验证码EditText属性
     */
    private void initEditText(final XEditText et, int id) {
        LayoutParams params = new LayoutParams(mEtWidth, mEtHeight);
        params.gravity = Gravity.CENTER;
        et.setLayoutParams(params); //设置宽高
        et.setGravity(Gravity.CENTER); //设置居中
        // The id equals the child index; onFocusChange stores it as mCurrentIndex, which is then
        // passed to getChildAt.
        et.setId(id); //设置ID
        et.setCursorVisible(true); //显示光标
        et.setMaxEms(1);
        et.setTextColor(mEtTextColor);
        et.setTextSize(mEtTextSize);
        // This pixel-unit call runs last, so it sets the final text size.
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX,mEtTextSize);
        et.setMaxLines(1); //设置最大行数
        // Each box accepts at most one character.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        et.setBackgroundResource(mEtBg); //设置背景
        //inputType
        switch (mEtInputType) {
            case INPUT_TYPE_NUMBER:
                et.setInputType(
                        android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_TYPE_NUMBER_PASSWORD:
                et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case INPUT_TYPE_TEXT:
                et.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case INPUT_TYPE_TEXT_PASSWORD:
                et.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
        }
        et.setPadding(0, 0, 0, 0);
        try{
            // Sets the cursor drawable through TextView's private field by reflection; any failure
            // is ignored, and the box keeps the default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(et, mCursorDrawable);
        }catch (Exception igrone){}

        et.addTextChangedListener(this);
        et.setOnKeyListener(this);
        et.setOnSelectionChangedListener(this);
        et.setOnFocusChangeListener(this);
    }

    /**
     * 设置是否可以编辑
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the children are switched, so each box accepts or refuses input on its own.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * 主要处理获取焦点后-输入文字监听
     */
    @Override
    public void afterTextChanged(Editable editable) {
        //焦点改变
        XEditText etCurrent = (XEditText) getChildAt(mCurrentIndex);
        // Reads the box at mCurrentIndex rather than the edited one, so this depends on focus
        // already being on the box being typed into.
        etCurrent.setSelected(etCurrent.getText().length() > 0);
        // A cleared box reports an empty editable, so deletions never move focus forward.
        if (editable.length() > 0) {
            //向前移动下一个焦点
            nextFocus();
        }
        callbackResult();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Returning false lets the box still handle the key itself. Both key-down and key-up
        // arrive here, so backFocus relies on its 100 ms check to skip quick repeats.
        if (i == KeyEvent.KEYCODE_DEL) backFocus();
        return false;
    }

    /**
     * 选区回到开头时把光标移到文本末尾
     */
    @Override
    public void onSelectionChanged(XEditText xEditText, int i, int i1) {
        // When the caret lands at the start of a filled box, it is moved to the end, after the
        // single character.
        if (i == 0 && i1 == 0) {
            int textLen = xEditText.getText().length();
            if (textLen > 0) {
                xEditText.setSelection(textLen);
            }
        }
    }

    /**
     * 主要处理获取焦点监听
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus updates the index; losing focus is ignored.
            mCurrentIndex = v.getId();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Any other kind of child is silently dropped, which keeps child indices matching box ids.
        if (child instanceof XEditText) {
            super.addView(child, index, params);
        }
    }

    /**
     * 清空文本内容
     */
    public void clear() {
        // Goes from the last box to the first and clears only filled boxes, each setText firing
        // afterTextChanged; focus then returns to the first box.
        for (int i = mEtCount - 1; i >= 0; i--) {
            XEditText et = (XEditText) getChildAt(i);
            if (et.getText().length() > 0) {
                et.setText("");
                et.setSelected(false);
            }
        }
        getChildAt(0).requestFocus();
    }

    /**
     * 下一个获取焦点
     */
    private void nextFocus() {
        boolean isFound = false;
        // Finds the focused box from mCurrentIndex onward and focuses the one after it; on the
        // last box, focus stays where it is.
        for (int i = mCurrentIndex; i < mEtCount; i++) {
            XEditText et = (XEditText) getChildAt(i);
            if (isFound == false && et.hasFocus()) {
                i++;
                if (i < mEtCount) {
                    et = (XEditText) getChildAt(i);
                    et.requestFocus();
                    isFound = true;
                    break;
                }
            }
        }
    }

    /**
     * 返回向前获取焦点
     */
    private void backFocus() {
        long elapseTime = System.currentTimeMillis();
        // A call within 100 ms of the previous one only refreshes the timestamp, so a key-down
        // followed quickly by its key-up clears one box, not two.
        if (elapseTime - clickDelKeyTime <= 100) {
            clickDelKeyTime = elapseTime;
            return;
        }
        for (int i = mCurrentIndex; i >= 0; i--) {
            XEditText et = (XEditText) getChildAt(i);
            if (et.hasFocus()) {
                // A filled focused box is cleared in place; an empty focused box clears the box
                // before it instead.
                if (et.getText().length() > 0) {
                    et.setText("");
                    et.setSelected(false);
                } else {
                    i--;          //注意索引顺序
                    if (i >= 0) {
                        et = (XEditText) getChildAt(i);
                        if (et.getText().length() > 0) {
                            et.setText("");
                            et.setSelected(false);
                        }
                    }
                }
                // Scans backwards for the nearest filled box, then focuses the box right after it,
                // or box 0 when none is filled. Example with four boxes, box 2 focused and empty,
                // boxes 0 and 1 filled: box 1 is cleared, box 0 is found filled, and focus moves
                // to box 1.
                while (--i >= 0) {
                    et = (XEditText) getChildAt(i);
                    if (et.getText().length() > 0) {
                        break;
                    }
                }
                i = (i < 0) ? 0 : i;
                et = (XEditText) getChildAt(i);
                if (et.getText().length() > 0) {
                    et = (XEditText) getChildAt(i + 1);
                    et.requestFocus();
                } else {
                    et = (XEditText) getChildAt(i);
                    et.requestFocus();
                }
                break;
            }
        }
        clickDelKeyTime = elapseTime;
    }

    /**
     * 回调验证码
     */
    private void callbackResult() {
        //记录当前验证码
        boolean isFinished = true;
        // isFinished turns false at the first empty box, but the loop keeps going so every slot is
        // refreshed.
        for (int j = 0; j < mEtCount; j++) {
            XEditText etCurrent = (XEditText) getChildAt(j);
            if (isFinished && etCurrent.length() == 0) {
                isFinished = false;
            }
            Editable text = etCurrent.getText();
            mInputArray[j] = text;
        }
        if (null != mListener) {
            // Called on every text change, including clears. OnInputFinished follows only when all
            // boxes are filled; for example, boxes holding 1, 2, 3 and 4 yield "1234".
            mListener.OnInputChanged(mInputArray, isFinished);
            //CallbackResult方法多次触发
            if (isFinished) {
                //获取完整验证码
                StringBuilder result = new StringBuilder();
                for(int i=0;i<mEtCount;i++){
                    result.append(mInputArray[i]);
                }
                mListener.OnInputFinished(result.toString());
            }
        }
    }

    /**
     * Adds 0.5 before truncating so the result rounds: 1 dp at density 1.5 is 1.5, plus 0.5 gives
     * 2.
     */
    private int dp2px(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnInputListener {
        void OnInputChanged(Editable[] verification, boolean isFinished);

        void OnInputFinished(String verification); //验证码输入完闭-回调
    }
}
