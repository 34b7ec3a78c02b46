/*
 * Replaces MediaStore.Images.Media.insertImage for tests that list this shadow. It records each
 * image path in a static list that threads can share, and returns a content URI numbered by the
 * count of inserts so far. Nothing here clears the list.
 */
package com.dralabex.map.webview;

import android.content.ContentResolver;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The gallery (Robolectric cannot decode into MediaStore): keeps the files handed to it. */
@Implements(MediaStore.Images.Media.class)
public class RecordingMediaStoreShadow {

    public static final List<String> INSERTED = new CopyOnWriteArrayList<>();

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
        INSERTED.add(imagePath);
        // The first insert gets …/media/1 and the second …/media/2.
        return "content://media/external/images/media/" + INSERTED.size();
    }
}
