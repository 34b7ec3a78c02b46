/*
 * Stand-in for UMeng's share builder (com.umeng.socialize.ShareAction). No platform app runs here: share()
 * records the action (last()), calls onStart, then, on the main thread, answers as the run supplied for the
 * platform (answerShare: RESULT it took the share, ERROR it failed), or onCancel when the run supplied none
 * (the user backed out of the platform app).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.EnumMap;
import java.util.Map;

public class ShareAction {
    /** A platform's answer to a share. */
    public enum Answer { RESULT, CANCEL, ERROR }

    private static final Map<SHARE_MEDIA, Answer> ANSWERS = new EnumMap<>(SHARE_MEDIA.class);
    private static ShareAction last;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public static ShareAction last() {
        return last;
    }

    /** What the platform app answers to the next share on it. */
    public static void answerShare(SHARE_MEDIA platform, Answer answer) {
        ANSWERS.put(platform, answer);
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public BaseMediaObject getMedia() {
        return media;
    }

    public void share() {
        last = this;
        final Answer answer = ANSWERS.remove(platform);
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == Answer.RESULT) {
                callback.onResult(platform);
            } else if (answer == Answer.ERROR) {
                callback.onError(platform, new Throwable("share failed"));
            } else {
                callback.onCancel(platform);
            }
        });
    }
}
