/*
 * Compresses a photo file in stages. A bounds-only decode reads the size, a power-of-two sample
 * size decodes close to the limit, and a matrix finishes the scaling and applies the EXIF
 * rotation. compressFromUris runs that path and encodes the result in memory to fill an ImageInfo,
 * while saveCompressPhotoToSDCard writes a bitmap to disk and records the file in the options.
 * Both encoders use the options' format and quality, and read or write failures return null or an
 * empty string.
 */
package com.dralabex.map.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import com.dralabex.map.photo.bean.ImageInfo;
import com.dralabex.map.photo.executors.CompressOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo compression: decode within the options' maximum size (upright, by EXIF), then save at the
 * options' format and quality.
 */
public class ImageTools {

    /** The photo at options.uri (a file path), scaled down to fit maxWidth x maxHeight, turned upright. */
    public static Bitmap compressFromUri(Context context, CompressOptions options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled. A missing or
        // undecodable file leaves them at 0 or -1, so the method returns null.
        decode(options.uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubling continues only while both halved sides still reach the limit, so the sampled
        // image never drops below the limit on both sides. For example, 4000x3000 against
        // 1000x1000 reaches sample 2 and stops, because 3000/4 = 750 is below 1000; the decode is
        // then 2000x1500.
        while (bounds.outWidth / (sample * 2) >= options.maxWidth && bounds.outHeight / (sample * 2) >= options.maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bmp = decode(options.uri, decode);
        if (bmp == null) {
            return null;
        }
        // Fits the sampled bitmap inside the limit and never enlarges it. For 2000x1500 into
        // 1000x1000 the scale is min(0.5, 0.667) = 0.5, giving 1000x750.
        float scale = Math.min(1f, Math.min((float) options.maxWidth / bmp.getWidth(), (float) options.maxHeight / bmp.getHeight()));
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        // Rotation is applied after scaling, so for 90 and 270 degrees the result's width and
        // height are swapped.
        m.postRotate(rotation(options.uri));
        // When neither scaling nor rotation is needed, the decoded bitmap is returned without a
        // copy.
        if (scale == 1f && m.isIdentity()) {
            return bmp;
        }
        // With filter set to true the scaled pixels are smoothed, and a new bitmap is returned.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /** As compressFromUri, and fills in the info's pixel size, byte size and data URI of the result. */
    public static Bitmap compressFromUris(Context context, CompressOptions options, ImageInfo info) {
        Bitmap bmp = compressFromUri(context, options);
        if (bmp != null && info != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoding with the same format and quality that saving uses, so the recorded size is
            // the byte count before Base64.
            bmp.compress(options.imgFormat, options.quality, out);
            byte[] bytes = out.toByteArray();
            info.setWidth(bmp.getWidth());
            info.setHeight(bmp.getHeight());
            info.setSize(bytes.length);
            // NO_WRAP keeps the Base64 text on one line with no inserted newlines.
            info.setByteString(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        return bmp;
    }

    /**
     * Saves the bitmap into dirPath as name + ".jpg" (".png"/".webp" for those formats), also kept in
     * options.destFile. Returns the file name, or "" when nothing was saved.
     */
    public static String saveCompressPhotoToSDCard(Bitmap bitmap, String dirPath, String name, CompressOptions options) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(dirPath);
        // mkdirs creates any missing parents. If the path is an existing file or cannot be
        // created, nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        // Any format other than PNG or JPEG is given the .webp extension.
        String ext = options.imgFormat == Bitmap.CompressFormat.PNG ? ".png"
                : options.imgFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File file = new File(dir, name + ext);
        // try-with-resources closes the stream on every path, including when compress returns
        // false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(options.imgFormat, options.quality, out)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        // destFile is set only after a successful write, so a failed save leaves it unchanged.
        options.destFile = file;
        return file.getName();
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static int rotation(String path) {
        try {
            // A file with no orientation tag reads as normal. Mirrored orientations also fall
            // through to 0, and an unreadable file yields 0 from the catch.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
