/*
 * Stand-in for UMeng's share/auth entry (com.umeng.socialize.UMShareAPI). No platform app runs here: the
 * profile a platform would hand back is supplied by the run (answerPlatformInfo, e.g. the WeChat keys
 * accessToken, refreshToken, expiration, openid, uid, name, iconurl; Facebook uid, token, name, iconurl).
 * getPlatformInfo calls onStart, then, on the main thread, onComplete with that profile, or onCancel when
 * the run supplied none (the user backed out of the platform app). Authorizations are kept per platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> ANSWERS = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Boolean> AUTHORIZED = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** What the platform app answers to the next getPlatformInfo (null: the user cancels). */
    public static void answerPlatformInfo(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            ANSWERS.remove(platform);
        } else {
            ANSWERS.put(platform, new HashMap<>(profile));
        }
    }

    public static boolean isAuthorized(SHARE_MEDIA platform) {
        return Boolean.TRUE.equals(AUTHORIZED.get(platform));
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        final Map<String, String> profile = ANSWERS.remove(platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (profile == null) {
                if (listener != null) {
                    listener.onCancel(platform, 2);
                }
                return;
            }
            AUTHORIZED.put(platform, true);
            if (listener != null) {
                listener.onComplete(platform, 2, profile);
            }
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        AUTHORIZED.remove(platform);
        if (listener != null) {
            listener.onComplete(platform, 1, new HashMap<>());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
