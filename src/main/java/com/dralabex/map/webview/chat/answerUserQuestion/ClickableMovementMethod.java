/*
 * Routes taps in a TextView to both ClickableSpan and ClickableImageSpan spans. ClickableImageSpan
 * is an ImageSpan rather than a ClickableSpan, so the base LinkMovementMethod alone would not find
 * it. A press highlights the span under the finger, and the release fires it.
 */
package com.dralabex.map.webview.chat.answerUserQuestion;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
    private static ClickableMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only press and release are handled here; moves, cancels and other actions go straight to
        // the base class.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point to layout coordinates: for example, a touch at x=120 with
            // 16px of total left padding and scrollX 30 gives 120-16+30=134.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Both queries use an empty range at off, so they return spans covering that
            // character. A ClickableSpan wins over an image span when both are present, and only
            // the first span found of each kind is used.
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            ClickableImageSpan[] imageSpans = buffer.getSpans(off, off, ClickableImageSpan.class);

            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(spans[0]),
                            buffer.getSpanEnd(spans[0]));
                }
                return true;
            } else if (imageSpans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    imageSpans[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(imageSpans[0]),
                            buffer.getSpanEnd(imageSpans[0]));
                }
                return true;
            }
        }
        // Outside any span, and for every other action, the base class takes the event: it clears
        // the highlight and records where a drag starts, so that later move events scroll the text.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Lazily creates one shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }
}
