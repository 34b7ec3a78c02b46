/*
 * Runs a load per selection: setSel clamps the index, stores it in mCurSel, calls onStart, then a
 * background thread downloads web paths and decodes the file. The result is posted back to the
 * main thread, where it is shown only if mCurSel still holds the index it was started for. Flings,
 * handled in the constructor's gesture listener, move the selection through setSel. setImages and
 * clear both reset the selection to -1. clear also cancels the last download started.
 */
package com.dralabex.map.photo.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralabex.map.photo.picker.ImageStore.ImageInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one photo of a list at a time; a horizontal fling goes to the next or previous one. Web photos
 * are downloaded to the cache first (DownloadHelper), reporting progress to the load listener.
 */
public class ImageViewer extends ImageView {

    /** Longest side a photo is decoded at, in pixels. */
    private static final int MAX_SIDE = 1600;

    /**
     * onProgress and onEnd arrive on the main thread through mHandler; onStart runs on whatever
     * thread calls setSel.
     */
    public interface OnLoadListener {
        void onStart(ImageInfo info);

        void onEnd(ImageInfo info, boolean ok);

        void onProgress(int progress, int total);
    }

    private final ArrayList<ImageInfo> mImages = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestures;
    private OnLoadListener mLoadListener;
    private boolean mShowNoMoreTips = true;
    /**
     * -1 means nothing selected. Finished loads compare their index against this value to decide
     * whether they are still current.
     */
    private int mCurSel = -1;
    private Bitmap mCurBitmap;
    /**
     * Only the most recently created helper is kept, so clear cancels that download alone.
     */
    private DownloadHelper mDownloader;

    public ImageViewer(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming onDown is what lets GestureDetector see the rest of the gesture and
                // report flings at all.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings return false, so super.onTouchEvent still gets the event.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A negative velocityX means a leftward swipe, which moves to the next photo. For
                // example, mCurSel 2 with velocityX -800 gives next 3.
                int next = mCurSel + (velocityX < 0 ? 1 : -1);
                // At either end of the list the fling is still consumed; only the tip depends on
                // mShowNoMoreTips.
                if (next < 0 || next >= mImages.size()) {
                    if (mShowNoMoreTips) {
                        Toast.makeText(getContext(), "没有更多图片了", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                setSel(next);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void showNoMoreTips(boolean show) {
        mShowNoMoreTips = show;
    }

    public void setLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public int getCurSel() {
        return mCurSel;
    }

    public Bitmap getCurBitmap() {
        return mCurBitmap;
    }

    public void setCurBitmap(Bitmap bmp) {
        mCurBitmap = bmp;
        setImageBitmap(bmp);
    }

    public ArrayList<ImageInfo> getImages() {
        return mImages;
    }

    public void setImages(ImageInfo[] images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(Arrays.asList(images));
        }
        // Nothing is shown until setSel is called again.
        mCurSel = -1;
    }

    /** Shows the photo at index (clamped to the list), loading it off the main thread. */
    public void setSel(int index) {
        if (mImages.isEmpty()) {
            return;
        }
        // With 5 photos, index 7 becomes 4 and index -2 becomes 0.
        final int sel = Math.max(0, Math.min(index, mImages.size() - 1));
        // Set before the thread starts, so a newer call overrides it before any older load can
        // finish.
        mCurSel = sel;
        final ImageInfo info = mImages.get(sel);
        if (mLoadListener != null) {
            mLoadListener.onStart(info);
        }
        new Thread(() -> {
            String path = info.image;
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                path = download(path);
            }
            // A null path from the download yields a null bitmap, and onEnd then reports ok as
            // false.
            final Bitmap bmp = path == null ? null : ImageStore.decodeSampled(path, MAX_SIDE);
            mHandler.post(() -> {
                // A later setSel or clear has changed the selection, so this result is stale and
                // is dropped instead of replacing the newer photo.
                if (mCurSel != sel) {
                    return;
                }
                setCurBitmap(bmp);
                if (mLoadListener != null) {
                    mLoadListener.onEnd(info, bmp != null);
                }
            });
        }, "ImageViewer").start();
    }

    private String download(String url) {
        DownloadHelper helper = new DownloadHelper(getContext().getCacheDir().getPath() + "/");
        helper.setDownloadListener(new DownloadHelper.OnDownloadListener() {
            @Override
            public void onFinish(String filePath) {
            }

            @Override
            public void onProgress(String filePath, final int progress, final int total) {
                mHandler.post(() -> {
                    if (mLoadListener != null) {
                        mLoadListener.onProgress(progress, total);
                    }
                });
            }
        });
        mDownloader = helper;
        // Blocks the loader thread until it returns; the path it returns is what gets decoded.
        return helper.downloadImageToCache(url);
    }

    /** Stops a download under way and lets go of the photos. */
    public void clear() {
        if (mDownloader != null) {
            mDownloader.cancelDownload();
        }
        mImages.clear();
        // Resetting to -1 also makes any load still in flight skip its result.
        mCurSel = -1;
        setCurBitmap(null);
    }
}
