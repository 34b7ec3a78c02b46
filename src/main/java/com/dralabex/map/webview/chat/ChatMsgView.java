/*
 * A bar that shows one chat message and its time, inflated from item_chat_msg into this
 * LinearLayout. After every layout pass it hides the time label whenever the message text plus a
 * 15 dp gap would reach it.
 */
package com.dralabex.map.webview.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.dralabex.map.webview.R;
import com.dralabex.module.common.widget.UIUtil;

/**
 * 图聊悬浮显示条
 */
public class ChatMsgView extends LinearLayout {

    private EmojiconTextView mChatMsgTv;

    private TextView mChatTimeTv;

    public ChatMsgView(Context context) {
        super(context);
        init(context);
    }

    public ChatMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this (true) makes the inflated children content of this view, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.item_chat_msg,this,true);
        setGravity(Gravity.CENTER_VERTICAL);
        mChatMsgTv = (EmojiconTextView) findViewById(R.id.chat_msg_tv);
        mChatTimeTv = (TextView) findViewById(R.id.chat_time_tv);
    }

    public void setChatMsgText(String msgText) {
        mChatMsgTv.setText(msgText);
    }

    public void setChatTimeText(String msgText) {
        mChatTimeTv.setText(msgText);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The overlap check runs after super, so the children's positions and widths are final.
        super.onLayout(changed, l, t, r, b);
        shouldTimeTvShow();
    }

    // Hide the time label when the message text would overlap it
    private void shouldTimeTvShow() {
        // The right edge of the message text plus a 15 dp margin. Example: text at x 20 px and 200
        // px wide, at density 2 the margin is 30 px, giving 250. That is past a time label at x
        // 240, so the label is hidden.
        float left = mChatMsgTv.getX() + mChatMsgTv.getWidth() + UIUtil.dp2px(15.0F);
        if (left > mChatTimeTv.getX()){
            // INVISIBLE keeps the label's space, so the layout and the label's x stay the same for
            // the next check.
            mChatTimeTv.setVisibility(INVISIBLE);
        } else {
            mChatTimeTv.setVisibility(VISIBLE);
        }
    }
}
