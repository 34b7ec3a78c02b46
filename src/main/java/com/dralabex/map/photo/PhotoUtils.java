package com.dralabex.map.photo;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dralabex.map.photo.ui.ChoosePhotoFragment;
import com.dralabex.map.photo.ui.PreviewPhotoFragment;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.utils.PageControlHelper;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.OutputStream;

/**
 * The photo pages' link to the host (opening and closing fragments, the current location), like
 * WebViewUtils for the web pages.
 */
public class PhotoUtils {
    /** Extra of the photos chosen so far, handed back from the preview to the chooser. */
    public static final String KEY_BACK_IMG = ChoosePhotoFragment.KEY_BACK_IMG;

    /** Where compressed photos go (under imgTravel/): the app's cache folder. */
    public static String cacheDirPath = LibCommonCtx.getInstanceApp() == null ? null
            : LibCommonCtx.getInstanceApp().getCacheDir().getPath();

    private static PageControlHelper helper;

    public static PageControlHelper getHelper() {
        return helper;
    }

    public static void setHelper(PageControlHelper helper) {
        PhotoUtils.helper = helper;
    }

    /** The preview of the image viewer plugin: JSON [title, [{url, description}], showIndex (from 1)]. */
    public static Fragment initPluginPreviewFragment(String json) {
        return new PreviewPhotoFragment(true, json);
    }

    /** Saves the picture shown into the system album. */
    public static void SaveImageToSysAlbum(Context context, PhotoView photoView) {
        Drawable drawable = photoView.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        boolean saved = false;
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }
        } catch (Exception e) {
            saved = false;
        }
        Toast.makeText(context, saved ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
    }
}
