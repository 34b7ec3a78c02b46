/*
 * Shows incoming chat messages by switching between two stacked ChatMsgView rows. setChatInfo
 * writes each new message into the row that is not shown and makes it the focus. It then animates
 * the old row up and out while the new one rises in from below. updateMsgTime changes only the
 * focused row, so it applies to the message most recently set.
 */
package com.dralabex.map.webview.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 地图滚动聊天文字提示
 */
public class ScrollMsgTextView extends FrameLayout {
    public static final String TAG = "ScrollMsgTextView";
    private ChatMsgView mChatMsgViewOne;

    private ChatMsgView mChatMsgViewTwo;

    /**
     * Always one of the two rows; the other is the one leaving or hidden.
     */
    private ChatMsgView mChatMsgViewFocus;//目前能看到的ChatMsgView

    public ScrollMsgTextView(Context context) {
        super(context);
        init(context);
    }

    public ScrollMsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollMsgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mChatMsgViewOne = new ChatMsgView(context);
        mChatMsgViewOne.setGravity(Gravity.CENTER_VERTICAL);
        addView(mChatMsgViewOne, params);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mChatMsgViewTwo = new ChatMsgView(context);
        // Added second, so this row draws above the first.
        addView(mChatMsgViewTwo, params1);//在顶部父布局上

        mChatMsgViewFocus = mChatMsgViewOne;
    }

    public void setChatInfo(ChatMsgInfo info) {
        // A null message is ignored before focus flips, so the shown row stays as it is.
        if (info == null) {
            return;
        }
        ChatMsgView preFocusView = mChatMsgViewFocus;
        ChatMsgView oneView = mChatMsgViewOne;
        // Focus alternates One, Two, One on successive messages.
        if (preFocusView == oneView) {
            mChatMsgViewFocus = mChatMsgViewTwo;
        } else {
            mChatMsgViewFocus = mChatMsgViewOne;
        }
        mChatMsgViewFocus.setChatTimeText(info.getTimeText());
        mChatMsgViewFocus.setChatMsgText(info.getContent());
        startAnimations();
    }
    public void updateMsgTime(String timeText){
        mChatMsgViewFocus.setChatTimeText(timeText);
    }

    private void startAnimations() {
        // Taken from the first row; both fill this frame, so their heights match. Before the first
        // layout the height is 0, and only the fades show.
        int height = mChatMsgViewOne.getHeight();
        ChatMsgView preView = mChatMsgViewFocus;
        ChatMsgView nextView = mChatMsgViewOne;
        ObjectAnimator outAlpha;
        ObjectAnimator outTransform;
        // Focus has already flipped by now, so if the focus is One the outgoing row is Two, and
        // the reverse.
        if (preView == nextView) {
            outAlpha = ObjectAnimator.ofFloat(mChatMsgViewTwo, "alpha", 1.0f, 0.0f);
            outTransform = ObjectAnimator.ofFloat(mChatMsgViewTwo, "translationY", 0, -height);
        } else {
            outAlpha = ObjectAnimator.ofFloat(mChatMsgViewOne, "alpha", 1.0f, 0.0f);
            outTransform = ObjectAnimator.ofFloat(mChatMsgViewOne, "translationY", 0, -height);
        }
        // Example with a height of 40 px: the incoming row moves from 40 to 0 while the outgoing
        // one moves from 0 to -40, both over 800 ms along with the fades.
        ObjectAnimator enterTransform = ObjectAnimator.ofFloat(mChatMsgViewFocus, "translationY", height, 0);
        ObjectAnimator enterAlpha = ObjectAnimator.ofFloat(mChatMsgViewFocus, "alpha", 0, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(outAlpha, enterAlpha,outTransform,enterTransform);
        animatorSet.setDuration(800);
        animatorSet.start();
    }
}
