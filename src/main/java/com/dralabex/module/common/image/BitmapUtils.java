/*
 * Static Android image helpers that read EXIF orientation, GPS position and capture time from a
 * file path, decode files with optional downsampling and upright rotation, scale bitmaps while
 * keeping their aspect ratio, shrink a bitmap for upload, render drawables and views into bitmaps,
 * and crop a bitmap to the screen height. The decodeFile overloads decode first and then ask
 * getJpgRotation whether to rotate. getDate falls back to getModiTime when the file has no EXIF
 * date. compressUploadBitmap picks its sample factor through calculateInSampleSize, and
 * getClipBitmap combines getDisplaySize with clip. No state is shared apart from the log tag.
 */
package com.dralabex.module.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dralabex.module.common.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Converts the EXIF orientation tag to clockwise degrees, handling only the pure 90, 180 and
     * 270 rotations. Flipped or transposed orientations, a missing tag and a null path all give 0.
     */
    public static int getJpgRotation(String path) {
        if (path == null) {
            return 0;
        }

        // Any failure is swallowed and yields 0, whether the file can't be read or the tag isn't
        // numeric (parseInt throws NumberFormatException).
        try {
            ExifInterface exif = new ExifInterface(path);
            String roattion = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (roattion != null && roattion.length() > 0) {
                int angle = Integer.parseInt(roattion);
                if (angle == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (angle == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                } else if (angle == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                }
            }
        } catch (Exception e) {
            // Do nothing;
        }
        return 0;
    }

    /**
     * 获取经纬度
     *
     * @param path
     * @return
     */
    public static float[] getLatLong(String path) {
        // The array starts as {0, 0} and is returned as is when the file can't be opened; the
        // boolean that getLatLong returns is not checked.
        float[] latLong = new float[2];
        try {
            final ExifInterface exifInterface = new ExifInterface(path);
            exifInterface.getLatLong(latLong);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return latLong;
    }

    /**
     * 获取拍摄日期
     *
     * @param path
     */
    public static String getDate(final String path) {
        // Returns the capture time as yyyy-MM-dd'T'HH:mm:ss without a zone, converted from the
        // colon-separated EXIF layout.
        SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String date = "";
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without an EXIF date the file's modification time is used; if the file is missing,
        // getModiTime returns 0 and the epoch instant is formatted in the default time zone.
        if (TextUtils.isEmpty(date)) {
            date = srcFormat.format(new Date(getModiTime(path)));
        } else {
				// If the EXIF text doesn't match this pattern, the ParseException is logged and
				// the raw EXIF string is returned unchanged.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				try {
					Date companyDate = simpleDateFormat.parse(date);
					date = srcFormat.format(companyDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
		}
        return date;
    }

    /**
     * 获取图片宽高
     *
     * @param path
     * @return
     */
    public static int[] getWidthHeight(String path) {
        // Reads only the header, so no pixels are allocated. BitmapFactory reports -1 for both
        // sizes when the file can't be decoded, and the sizes are not swapped for EXIF rotation.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns 0 for a missing file, the same value getDate then formats as the epoch.
     */
    public static long getModiTime(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.lastModified();
        }
        return 0;
    }

    /**
     * Makes two passes: a bounds-only decode to find the longer side, then the real decode. The
     * sample size is that side divided by maxPixel using integer division; for example 4000x3000
     * with maxPixel 1000 gives 4, producing 1000x750.
     */
    public static Bitmap decodeFile(String path, int maxPixel) {
        if (path == null || maxPixel == 0)
            return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);

        // calculate scale
        int size = opts.outWidth > opts.outHeight ? opts.outWidth
                : opts.outHeight;
        if (size > maxPixel) {
            // BitmapFactory rounds sample sizes down to a power of two, so 3500/1000 = 3 actually
            // decodes at 2, and the result can still be larger than maxPixel.
            opts.inSampleSize = size / maxPixel;
        }
        // decode thumbnail
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A null MIME type means the type couldn't be determined; rotation is still attempted in
        // that case, while any type other than JPEG is left as decoded.
        if (opts.outMimeType == null
                || opts.outMimeType.equals("image/jpeg")) {
            int degree = getJpgRotation(path);
            if (degree != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // For 90 and 270 degrees the rotated copy has its width and height swapped. The
                // unrotated bitmap is replaced but not recycled here.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, false);
            }
        }

        return bitmap;
    }


    /**
     * Uses the caller's options, including sample size and config. The out fields on opt describe
     * the file before rotation.
     */
    public static Bitmap decodeFile(String filePath, BitmapFactory.Options opt) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
        if (opt.outMimeType == null || opt.outMimeType.equals("image/jpeg")) {
            int rotation = getJpgRotation(filePath);
            if (rotation != 0 && bitmap != null) {
                Matrix m = new Matrix();
                m.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        m, false);
            }
        }
        return bitmap;
    }

    /**
     * Differs from the overload above in three ways: rotation can be turned off, the unrotated
     * bitmap is recycled once the rotated copy exists, and opt's reported size is made to match
     * the rotated orientation.
     */
    public static Bitmap decodeFile(String filePath, BitmapFactory.Options opt, boolean doRotate) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
        if (doRotate) {
            if (opt.outMimeType == null || opt.outMimeType.equals("image/jpeg")) {
                int rotation = getJpgRotation(filePath);
                if (rotation != 0) {
                    if (bitmap != null) {
                        Matrix m = new Matrix();
                        m.setRotate(rotation);
                        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(),
                                m, false);
                        bitmap.recycle();
                        bitmap = bitmap2;
                    }
                    // The swap runs even when no bitmap was returned, for example with
                    // inJustDecodeBounds, so a 4000x3000 file tagged 90 reports 3000x4000.
                    if (rotation % 180 != 0) {
                        int temp = opt.outWidth;
                        opt.outWidth = opt.outHeight;
                        opt.outHeight = temp;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 图片等比例放大或者缩小
     *
     * @param origin           源图片
     * @param newLonger        图片较长边长度
     * @param isNoSmallerScale 是否不小于原来的图片
     * @return
     */
    public static Bitmap scaleBitmap(
            Bitmap origin,
            int newLonger,
            boolean isNoSmallerScale) {
        // getConfig returns null for formats that have no public config, so ARGB_8888 is used in
        // that case.
        Bitmap.Config config = origin.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmap(origin, newLonger, config, isNoSmallerScale);
    }

    public static Bitmap scaleBitmap(Bitmap origin, int newLonger) {
        Bitmap.Config config = origin.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return scaleBitmap(origin, newLonger, config, false);
    }

    /**
     * Fits the longer side to newLonger and derives the shorter side from the aspect ratio,
     * truncating it.
     */
    public static Bitmap scaleBitmap(
            Bitmap origin,
            int newLonger,
            Bitmap.Config targetConfig,
            boolean isNoSmallerScale) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        // 不比原来的图片小
        if (isNoSmallerScale && width < newLonger && height < newLonger) {
            return origin;
        }

        float aspect = width / (float) height;
        int w, h;
        // A portrait 3000x4000 image has aspect 0.75, so newLonger 1000 gives 750x1000. Landscape
        // and square images take the else branch, so 4000x3000 gives 1000x750.
        if (aspect < 1.0f) {
            h = newLonger;
            w = (int) (h * aspect);
        } else {
            w = newLonger;
            h = (int) (w / aspect);
        }
        return scaleBitmap(origin, w, h, targetConfig);
    }

    /**
     * 缩放到指定宽高
     *
     * @param origin
     * @param w
     * @param h
     * @param targetConfig
     * @return
     */
    public static Bitmap scaleBitmap(
            Bitmap origin,
            int w,
            int h,
            Bitmap.Config targetConfig) {
        // Bitmap.createBitmap throws IllegalArgumentException for zero or negative sizes, which
        // truncation can produce for very thin images.
        if (w < 1) {
            w = 1;
        }
        if (h < 1) {
            h = 1;
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h,
                targetConfig);

        Canvas canvas = new Canvas(newBitmap);
        // The draw filter adds anti-aliasing and bitmap filtering so that the resample is smoothed
        // rather than nearest-neighbour.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect dst = new Rect(0, 0, w, h);
        // A null source rectangle stretches the whole origin into dst, so the result's aspect
        // ratio is simply w:h.
        canvas.drawBitmap(origin, null, dst, null);
        return newBitmap;
    }

    /**
     * Fits the bitmap inside a 1080x1920 portrait box. It re-encodes and subsamples the bitmap,
     * then draws it into an ARGB_4444 bitmap of the target size.
     */
    public static Bitmap compressUploadBitmap(Bitmap bitmap) {
        // 大图上传
        int uploadWide = 1080;
        int uploadHeight = 1920;
        int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		int dstWidth, dstHeight;
        if (srcHeight > 0 && srcWidth > 0) {
            float ratio = srcWidth / (float) srcHeight;
            if (srcHeight > uploadHeight || srcWidth > uploadWide) {
                // Images narrower than 9:16 are capped by height: 1000x3000 (ratio 0.33) becomes
                // 640x1920. Wider images are capped by width: 4000x3000 becomes 1080x810, and
                // 2000x1000 becomes 1080x540.
                if ((ratio < (9.0 / 16.0))) {
                    dstWidth = (int) ((uploadHeight / (float) srcHeight) * srcWidth);
                    dstHeight = uploadHeight;
                }
                else if (ratio > (9.0 / 16.0)) {
                    dstWidth = uploadWide;
                    dstHeight = (int) ((uploadWide / (float) srcWidth) * srcHeight);
                } else {
                    dstWidth = uploadWide;
                    dstHeight = uploadHeight;
                }
            } else {
                // An image that already fits keeps its size but still goes through the re-encode
                // and the ARGB_4444 copy below.
                dstWidth = srcWidth;
                dstHeight = srcHeight;
            }
            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            scaleOptions.outWidth = srcWidth;
            scaleOptions.outHeight = srcHeight;
            // The out fields are set by hand so calculateInSampleSize can work without a bounds
            // decode. For 4000x3000 to 1080x810 both ratios round to 4, and 12,000,000/16 is
            // within the 1,749,600 pixel cap, so the factor is 4.
            scaleOptions.inSampleSize = calculateInSampleSize(scaleOptions, dstWidth, dstHeight);
            scaleOptions.inJustDecodeBounds = false;
            scaleOptions.inPurgeable = true;
            scaleOptions.inInputShareable = true;
            scaleOptions.inTempStorage = new byte[16 * 1024];
            
            Bitmap temp = null; 
            try {
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            // PNG is lossless and ignores the quality argument. The round trip through bytes
	            // exists so that the decoder can apply inSampleSize.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
	            byte[] data = bos.toByteArray();  
				temp = BitmapFactory.decodeByteArray(data, 0, data.length, scaleOptions);
			} catch (OutOfMemoryError e) {
				LogUtils.e(TAG, "OutOfMemoryError : ", e);
			}
            
            Bitmap dstBitmap = null;
            try {
				// ARGB_4444 uses half the memory of ARGB_8888 but keeps only four bits per
				// channel.
				dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				LogUtils.e(TAG, "OutOfMemoryError : ", e);
			}
            // If either allocation ran out of memory, the input bitmap is returned unscaled.
            if (temp == null || dstBitmap == null) {
                return bitmap;
            }
            float sx = dstWidth / (float) scaleOptions.outWidth;
            float sy = dstHeight / (float) scaleOptions.outHeight;
            float px = dstWidth / 2.0f;
            float py = dstHeight / 2.0f;
            Matrix matrix = new Matrix();
            // The scale is centred on the destination's midpoint, and temp is drawn centred on
            // that same point, so the scaled image lands centred on dst.
            matrix.setScale(sx, sy, px, py);
            Canvas canvas = new Canvas(dstBitmap);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(temp, px - (temp.getWidth() / 2), py
                    - (temp.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
            return dstBitmap;
        }
        // A bitmap with a zero or negative side is returned as is.
        return bitmap;
    }

    /**
     * Rounds the height and width ratios and takes the smaller one. It then keeps increasing the
     * factor until the sampled pixel count is no more than twice the requested area.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int minInSample = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            minInSample = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should 
        // choose a larger inSampleSize value such that we can
        // subSample the image to lower its pixel count.
        float totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down further
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (minInSample * minInSample) > totalReqPixelsCap) {
            minInSample++;
        }
        return minInSample;
    }

    /**
     * For a BitmapDrawable, its own bitmap is returned rather than a copy. Other drawables are
     * rasterised at their intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			return bd.getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1
		// pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap.Config config = Bitmap.Config.RGB_565;
		// Only fully opaque drawables use RGB_565, which has no alpha and uses 2 bytes per pixel;
		// anything that may be transparent needs ARGB_8888.
		if (drawable.getOpacity() != PixelFormat.OPAQUE) {
			config = Bitmap.Config.ARGB_8888;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;

	}
    
    /**
     * Measures the view at exactly the screen width with a height of at most the given value, then
     * lays it out so that draw has real bounds, and renders it without alpha.
     */
    public static Bitmap loadBitmapFromView(View v, int height) {
        Log.d("[jdoe]", "height=" + height);
        int w = v.getResources().getDisplayMetrics().widthPixels;  
        int hSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);  
        int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);  
        v.measure(wSpec, hSpec);  
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());  
          
        // If the view measures to height 0, createBitmap throws IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(w, v.getMeasuredHeight(), Bitmap.Config.RGB_565);  
        Canvas c = new Canvas(b);  
        v.draw(c);  
        return b;  
    }  
    
    /**
     * Returns null for a null or zero-sized bitmap. A crop rectangle that reaches outside the
     * source makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap clip(Bitmap bitmap, int x, int y, int w, int h) {
    	if (isEmptyBitmap(bitmap)) {
    		return null;
    	} 
    	Log.d("[jdoe]", "bitmap的配置为:" + bitmap.getConfig());
    	Bitmap clipBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
    	return clipBitmap;
    }
    
    private static boolean isEmptyBitmap(Bitmap bitmap) {
    	return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 ? true : false;
    }
    
    /**
     * ctx must be an Activity, or the cast throws ClassCastException. Bitmaps taller than the
     * display keep only their top rows, up to the display height; shorter ones are returned
     * unchanged.
     */
    public static Bitmap getClipBitmap(Context ctx, Bitmap originBitmap) {
    	int height = getDisplaySize((Activity)ctx).y;
    	if (originBitmap.getHeight() > height) {
    		return clip(originBitmap, 0, 0, originBitmap.getWidth(), height);//屏幕的左上角为原点
    	}
    	return originBitmap;
    }

    /**
     * Fills a Point with the default display's size in pixels, with x holding the width and y the
     * height.
     */
    public static Point getDisplaySize(Activity activity) {
		Point point = new Point();
    	activity.getWindowManager().getDefaultDisplay().getSize(point);
    	return point;
	}
    
}
