/*
 * One task in a batch that copies one picture from a shared list into the cache's imgTravel
 * directory and rewrites that item's path to the new file. Pictures over 100 KB are re-encoded
 * through ImageTools at quality 85; smaller ones are copied unchanged under a .jpg name. The
 * shared CountDownLatch is counted down in finally once per run, whether the work succeeds, throws
 * or is skipped because the pool is shut down.
 */
package com.dralabex.map.photo.executors;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralabex.map.photo.ImageTools;
import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.photo.bean.ImageInfo;
import com.dralabex.module.common.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class RunImageCompressWithCountD implements Runnable{
    private int position;
    private ArrayList<ImageInfo> pictrues;
    private Context mContext;
    private CountDownLatch end;
    public RunImageCompressWithCountD(Context context,CountDownLatch latch,ArrayList<ImageInfo> pictrues, int i) {
        this.pictrues=pictrues;
        this.position=i;
        this.mContext=context;
        this.end= latch;
    }


    @Override
    public void run() {
        try {
            if (!ThreadPoolCompressExecutor.getInstance().isShutdown()) {
                // Millisecond time plus the list index, e.g. "<millis>_4"; the index keeps names
                // apart for tasks that start in the same millisecond.
                String name = Long.toString(System.currentTimeMillis()) + "_" + position;
                ImageInfo item = pictrues.get(position);
                File file = new File(item.getPath());
                if (file.exists()) {
                    //图片地址 文件地址 图片名字
                    double temp = file.length() / 1024f;
                    String destFileDirPath = PhotoUtils.cacheDirPath + "/imgTravel/";
                    if (temp > 100) {
                        CompressOptions options = new CompressOptions(item.getPath(), 85);
                        String fileName = ImageTools.saveCompressPhotoToSDCard(ImageTools.compressFromUri(mContext, options), destFileDirPath, name, options);
                        // An empty name from the save step leaves the item on its original path.
                        if (!TextUtils.isEmpty(fileName)) {
                            item.setPath(destFileDirPath + fileName);
                            Log.d("RunImageCompress", "item name===" + item.getPath());
                        }
                    } else {
                        String fileName=destFileDirPath+name+".jpg";
                        // Creates the target directory before copying so the copy has somewhere to
                        // write.
                        new File(destFileDirPath).mkdirs();
                        // If the copy fails, the item keeps its original path.
                        if (FileUtils.copyFile(file.getPath(),fileName)) {
                            item.setPath(fileName);
                        }
                    }

                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps a failure on one picture inside this task; that item then
            // keeps its original path, and finally still counts down.
            e.printStackTrace();
        } finally {
            end.countDown();

        }
    }
}
