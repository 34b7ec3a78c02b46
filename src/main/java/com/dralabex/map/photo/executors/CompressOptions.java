/*
 * Parameter bundle for compressing one image: source uri, output file, maximum size bounds, output
 * format and quality. The fields are public and mutable; both constructors set only uri, format
 * and quality, so the size bounds stay at 480 by 640 unless changed afterwards.
 */
package com.dralabex.map.photo.executors;

import android.graphics.Bitmap;

import java.io.File;

public class CompressOptions {
    public static final int DEFAULT_WIDTH = 480;
    public static final int DEFAULT_HEIGHT = 640;
    /**
     * 目标 uri
     */
    public String uri;
    /**
     * 目标文件压缩后，最终保存的文件对象
     */
    public File destFile;

    public int maxWidth = DEFAULT_WIDTH;
    public int maxHeight = DEFAULT_HEIGHT;
    public Bitmap.CompressFormat imgFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Quality on Bitmap.compress's 0 to 100 scale, 85 unless a constructor sets another value.
     */
    public int quality = 85;

    public CompressOptions(String uri, Bitmap.CompressFormat imgFormat,
                           int quality) {
        this.uri = uri;
        this.imgFormat = imgFormat;
        this.quality = quality;
    }

    public CompressOptions(String uri, int quality) {
        this(uri, Bitmap.CompressFormat.JPEG, quality);
    }

}
