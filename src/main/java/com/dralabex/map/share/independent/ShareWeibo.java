/*
 * Shares to Weibo by authorizing first and posting afterwards. share() starts turning the photo
 * into a bitmap, then starts SSO authorization on the Activity. When authorization succeeds,
 * SelfWbAuthListener saves a valid token, creates a WbShareHandler and sends a message built from
 * getTextObj() and getImageObj(). A downloaded photo is decoded on an IO thread while
 * authorization runs, so it is attached only if mBitmap is already set when onSuccess builds the
 * message. If the Context implements WeiboShareHandler, it is handed both handlers as they are
 * created.
 */
package com.dralabex.map.share.independent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.dralabex.map.R;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;

public class ShareWeibo extends ShareBase {
    /**
     * This is written by the IO thread in converImage and read on the UI thread in getImageObj.
     */
    private Bitmap mBitmap;

    public ShareWeibo(Context ctx){
        super(ctx);
    }

    @Override
    public void share() {
        // The byte path finishes before this returns. The URL path may still be running when
        // authorization starts.
        converImage();
        // mContext must be an Activity, or this cast throws ClassCastException.
        SsoHandler ssoHandler = new SsoHandler((Activity)mContext);
        if (mContext instanceof WeiboShareHandler) {
            ((WeiboShareHandler)mContext).setSsoHandler(ssoHandler);
        }
        ssoHandler.authorize(new SelfWbAuthListener());
    }

    private void converImage(){
        // Unlike ShareTwitter, non-empty bytes win here over a photo URL when both are set.
        if (mPhotoByte != null && mPhotoByte.length > 0){
            // decodeByteArray returns null for data it cannot decode, which leaves the message
            // without an image.
            mBitmap = BitmapFactory.decodeByteArray(mPhotoByte, 0, mPhotoByte.length);
        }else{
            IOThread.post(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    try {
                        Request request = new Request.Builder().url(mPhotoUrl).build();
                        inputStream = OkHttp3Utils.getClient().newCall(request).execute().body().byteStream();
                        mBitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException | IllegalArgumentException | NullPointerException e) {
                        // On failure (or with no photo URL) mBitmap stays null and the message
                        // carries only text.
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 微博的授权监听，授权成功后进行分享
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The share handler and message are built on the UI thread, whichever thread delivered
            // the callback.
            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    // The token is stored only when its session is valid, but the share goes ahead
                    // either way.
                    if (token.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(mContext, token);
                    }
                    WbShareHandler shareHandler = new WbShareHandler((Activity)mContext);
                    if (mContext instanceof WeiboShareHandler) {
                        ((WeiboShareHandler) mContext).setWbShareHandler(shareHandler);
                    }
                    // The app is registered on the new handler before the message is sent through
                    // it.
                    shareHandler.registerApp();
                    WeiboMultiMessage message = new WeiboMultiMessage();
                    message.textObject = getTextObj();
                    message.imageObject = getImageObj();
                    shareHandler.shareMessage(message, false);
                }
            });
        }

        @Override
        public void cancel() {
            // Cancel and failure only show a toast. Nothing is shared, and no handler is created.
            ToastUtil.show(mContext, mContext.getString(R.string.auth_cancel), Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            ToastUtil.show(mContext, mContext.getString(R.string.auth_failed),  Toast.LENGTH_SHORT);
        }
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // With no bitmap, an empty ImageObject is still attached to the message.
        if (mBitmap != null) {
            imageObject.setImageObject(mBitmap);
        }
        return imageObject;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        //*#+title+#+ohter
        textObject.text = "#" + mTitle +"#" + mShareContent + mShareWebUrl;
        return textObject;
    }
}
