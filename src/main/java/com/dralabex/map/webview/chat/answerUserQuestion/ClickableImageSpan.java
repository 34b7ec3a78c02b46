/*
 * An ImageSpan with an abstract onClick(View) for subclasses to fill in; ClickableMovementMethod
 * finds these spans under a tap and calls it on release.
 */
package com.dralabex.map.webview.chat.answerUserQuestion;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 用于触发点击事件的ImageSpan
 * Android没有提供类似ClickableImageSpan的接口
 * 所以自己来造个
 */

public abstract class ClickableImageSpan extends ImageSpan {

    public abstract void onClick(View view);

    public ClickableImageSpan(Drawable d) {
        super(d);
    }

    public ClickableImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }
}
