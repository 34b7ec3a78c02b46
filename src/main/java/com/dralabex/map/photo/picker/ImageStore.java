package com.dralabex.map.photo.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dralabex.map.photo.bean.Album;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos, read from MediaStore (newest first), with the last list read kept for the
 * selection state.
 */
public class ImageStore {

    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMB_SIZE = 240;

    public static class ImageInfo {
        public String image;
        public boolean isCloud;
        public boolean selected;
        public boolean deleted;
        public boolean isEncrypted;
        public boolean isVideo;
        /** Seconds. */
        public long lastModified;
        /** A JPEG thumbnail once makeCacheBitmap has run. */
        public byte[] bytes;
    }

    public interface ProgressListener {
        void onProgress(int count, int index);
    }

    private static final ArrayList<ImageInfo> sImages = new ArrayList<>();

    /**
     * Photos in the given folders (all when folders is null or empty) of at least sizeLimit bytes.
     * There are no encrypted photos here, so asking for them gives an empty list.
     */
    public static ArrayList<ImageInfo> getImages(Context context, String[] folders, boolean encrypted, int sizeLimit) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        if (encrypted) {
            return list;
        }
        try (Cursor c = query(context)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                if (path == null || size < sizeLimit || !inFolders(path, folders)) {
                    continue;
                }
                ImageInfo info = new ImageInfo();
                info.image = path;
                info.lastModified = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                list.add(info);
            }
        }
        synchronized (sImages) {
            sImages.clear();
            sImages.addAll(list);
        }
        return list;
    }

    /** Albums (one per folder) in the order of their newest photo. */
    public static List<Album> getAlbum(Activity activity) {
        Map<String, Album> albums = new LinkedHashMap<>();
        try (Cursor c = query(activity)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path == null) {
                    continue;
                }
                String folder = new File(path).getParent();
                Album album = albums.get(folder);
                if (album == null) {
                    String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    album = new Album(folder, name != null ? name : new File(folder).getName(), path);
                    albums.put(folder, album);
                }
                album.setCount(album.getCount() + 1);
            }
        }
        return new ArrayList<>(albums.values());
    }

    private static Cursor query(Context context) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    private static boolean inFolders(String path, String[] folders) {
        if (folders == null || folders.length == 0) {
            return true;
        }
        String parent = new File(path).getParent();
        for (String folder : folders) {
            if (folder == null || folder.isEmpty() || new File(folder).getPath().equals(parent)) {
                return true;
            }
        }
        return false;
    }

    /** A thumbnail: from the cached bytes if there are any, else decoded from the file. */
    public static Bitmap getThumbnail(Context context, ImageInfo info) {
        if (info.bytes != null) {
            return BitmapFactory.decodeByteArray(info.bytes, 0, info.bytes.length);
        }
        return decodeSampled(info.image, THUMB_SIZE);
    }

    /** Keeps a JPEG thumbnail of the photo in info.bytes, so later thumbnails decode fast. */
    public static void makeCacheBitmap(Context context, ImageInfo info) {
        Bitmap bmp = decodeSampled(info.image, THUMB_SIZE);
        if (bmp != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            info.bytes = out.toByteArray();
        }
    }

    /** Decodes a file at the power-of-two scale that keeps its longest side at least maxSide. */
    static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return decode(path, opts);
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    /** Forgets the last list read; with clearSelected, its selection too. */
    public static void clear(boolean clearSelected) {
        synchronized (sImages) {
            if (clearSelected) {
                for (ImageInfo info : sImages) {
                    info.selected = false;
                }
            }
            sImages.clear();
        }
    }

    /** How many photos of the last list read are selected. */
    public static int getSelCount() {
        int count = 0;
        synchronized (sImages) {
            for (ImageInfo info : sImages) {
                if (info.selected) {
                    count++;
                }
            }
        }
        return count;
    }
}
