/*
 * Variant of the batch task for IM images: every existing picture is re-encoded through
 * ImageTools.compressFromUris, at quality 85 when over 100 KB and 100 otherwise. When a file name
 * comes back, the item's path is replaced by the saved file's path. Unlike the other task there is
 * no plain copy branch. It shares that task's pool shutdown check and its finally countdown of the
 * batch latch.
 */
package com.dralabex.map.photo.executors;

import android.content.Context;
import android.text.TextUtils;

import com.dralabex.map.photo.ImageTools;
import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.photo.bean.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * IM压缩图片专用
 */
public class RunImageCompressWithCountDForIm implements Runnable {
    private int position;
    private ArrayList<ImageInfo> pictrues;
    private Context mContext;
    private CountDownLatch end;

    public RunImageCompressWithCountDForIm(Context context, CountDownLatch latch, ArrayList<ImageInfo> pictrues, int i) {
        this.pictrues = pictrues;
        this.position = i;
        this.mContext = context;
        this.end = latch;
    }


    @Override
    public void run() {
        try {
            if (!ThreadPoolCompressExecutor.getInstance().isShutdown()) {
                // Appends a random 0-99 and the item's position to the millisecond timestamp. For
                // example, suffix 42 at position 3 gives "<millis>42_3".
                String name = Long.toString(System.currentTimeMillis());
                // The random part lowers the chance that two names collide when tasks start in the
                // same millisecond.
                name = name + new Random().nextInt(100) + "_" + position;
                ImageInfo item = pictrues.get(position);
                File file = new File(item.getPath());
                String destFileDirPath = PhotoUtils.cacheDirPath + "/imgTravel/";
                if (file.exists()) {
                    CompressOptions options;
                    //图片地址 文件地址 图片名字
                    double temp = file.length() / 1024f;
                    // E.g. a 150 KB file gets quality 85 and a 60 KB file quality 100; both are
                    // re-encoded, not copied.
                    if (temp > 100) {
                        options = new CompressOptions(item.getPath(), 85);
                    } else {
                        options = new CompressOptions(item.getPath(), 100);
                    }
                    // compressFromUris also receives the item itself, not just the options.
                    String fileName = ImageTools.saveCompressPhotoToSDCard(ImageTools.compressFromUris(mContext, options, item), destFileDirPath, name, options);
                    if (!TextUtils.isEmpty(fileName)) {
                        item.setPath(destFileDirPath + fileName);

                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Counted down once per task, so the batch wait ends even when a picture fails or is
            // skipped.
            end.countDown();

        }
    }
}
