/*
 * Registers a content provider under the MediaStore authority that answers every query with the
 * rows the test added. It ignores the URI, projection, selection and sort order. install clears
 * the rows and registers the provider, so it must run before add. add puts each new row in front,
 * so the last file added is the first row of the cursor. insert, delete and update change nothing.
 */
package com.dralabex.map.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, holding the photo files a test puts in it, newest first. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so the rows are shared by every instance and survive until install clears them. Each
     * row holds path, size in bytes, modified seconds and parent folder name, in the cursor's
     * column order.
     */
    private static final List<Object[]> ROWS = new ArrayList<>();

    public static void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo (newer than those added before). */
    public static void add(File file, long modifiedSeconds) {
        // add(0, …) puts the new row first. getParentFile() must not be null, so the file needs a
        // directory part.
        ROWS.add(0, new Object[]{file.getPath(), file.length(), modifiedSeconds, file.getParentFile().getName()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // These columns must stay in the same order as the row arrays built in add.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        for (Object[] row : ROWS) {
            c.addRow(row);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
