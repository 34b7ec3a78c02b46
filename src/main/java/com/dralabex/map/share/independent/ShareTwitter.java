/*
 * Shares to Twitter in two hops. share() runs on an IO thread and writes the photo into a fixed
 * temp file, either from the bytes or by downloading the photo URL. It then switches to the UI
 * thread, where beginShare() opens the tweet composer with the text, the web URL if it parses, and
 * the image if the temp file exists. Every call reuses the same temp file name.
 */
package com.dralabex.map.share.independent;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dralabex.map.share.ShareUtils;
import com.dralabex.module.common.file.FileUtils;
import com.dralabex.module.common.file.StrUtil;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;

public class ShareTwitter extends ShareBase {
    private final String IMAGE_FILE_NAME = "shareTwitter.image";

    public static final String TAG = "ShareTwitter";

    public ShareTwitter(Context ctx){
        super(ctx);
    }

    @Override
    public void share() {

        IOThread.post(new Runnable() {
            @Override
            public void run() {
                // The old file is deleted first. Otherwise a share with no photo, or with a failed
                // download, would attach the image left by an earlier share.
                new File(StrUtil.absPath(ShareUtils.PATH_TEMP_IMAGE, IMAGE_FILE_NAME)).delete();
                //download and save photo's bitmap
                if (TextUtils.isEmpty(mPhotoUrl) && mPhotoByte != null){
                    FileUtils.writeBytes(ShareUtils.PATH_TEMP_IMAGE, IMAGE_FILE_NAME, mPhotoByte);
                }else
                {
                    try {
                        Request request = new Request.Builder().get().url(mPhotoUrl).build();
                        Response response = OkHttp3Utils.getClient().newCall(request).execute();
                        FileUtils.saveFile(response, ShareUtils.PATH_TEMP_IMAGE, IMAGE_FILE_NAME);
                    } catch (IOException | IllegalArgumentException | NullPointerException e) {
                        // A failed download (or no photo URL) is only logged. The share still goes
                        // ahead, and an image is attached only if the file exists.
                        LogUtils.e(TAG, "IOException", e);
                    }
                }

                // The composer is built only after the file step has finished, so the exists()
                // check in beginShare sees this share's image.
                UiThread.run(()->beginShare());
            }
        });
    }

    private void beginShare() {
        //share
        URL websiteProject;
        try {
            // A null or malformed web URL throws MalformedURLException. The tweet is then sent
            // without a link rather than being abandoned.
            websiteProject = new URL(mShareWebUrl);
        } catch (MalformedURLException e) {
            websiteProject = null;
            LogUtils.e(TAG, "MalformedURLException:", e);
        }

        // For example, title "Park" and content "Nice view" give "#Park\nNice view". A null title
        // or content appears as the text "null".
        String content = "#" + mTitle + "\n" + mShareContent;

        TweetComposer.Builder builder = new TweetComposer.Builder(mContext).text(content);
        if (websiteProject != null) {
            builder.url(websiteProject);
        }

        File fileImage = new File(StrUtil.absPath(ShareUtils.PATH_TEMP_IMAGE, IMAGE_FILE_NAME));
        if (fileImage.exists()) {
            builder.image(Uri.parse(fileImage.getAbsolutePath()));
        }

        builder.show();
    }
}
