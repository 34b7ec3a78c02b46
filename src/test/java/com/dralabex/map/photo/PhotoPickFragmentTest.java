/*
 * Opens the photo-picking fragment over a bare activity and feeds it three JPEGs through the fake
 * media store. It checks both the thumbnail grid and what each confirm delivers. The page helper
 * and the fake store are installed before the fragment is added. Views are found by their simple
 * class name through a recursive walk of the view tree.
 */
package com.dralabex.map.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.map.photo.picker.ImagePage;
import com.dralabex.map.photo.ui.PhotoPickFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickFragmentTest {

    /**
     * Walks the tree depth-first, checking v itself before its children, and collects every match
     * into out. Only the simple name is compared, so same-named classes from different packages
     * all match.
     */
    private static void find(View v, String simpleName, List<View> out) {
        if (v.getClass().getSimpleName().equals(simpleName)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), simpleName, out);
            }
        }
    }

    @Test
    public void showsTheDevicesPhotosByDay() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoUtils.setHelper(new TestPageHelper(activity));
        FakeMediaStore.install();
        // Stored in seconds because FakeMediaStore.add takes modified seconds. now - i makes p0
        // the newest and p2 the oldest.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 3; i++) {
            File f = new File(activity.getCacheDir(), "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each add goes to the front, so the store's rows end up as p2, p1, p0.
            FakeMediaStore.add(f, now - i);
        }

        PhotoPickFragment pick = new PhotoPickFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pick).commitNow();

        List<View> pages = new ArrayList<>();
        find(pick.getView(), "ImagePage", pages);
        ImagePage page = (ImagePage) pages.get(0);
        // Laid out into rows of thumbnails, whose size follows the screen's.
        List<View> thumbs = new ArrayList<>();
        // Thumbnails appear only after layout passes, so the search is repeated after each idle.
        // It stops once any thumbnail has a width, or after 200 rounds.
        for (int i = 0; i < 200 && thumbs.stream().noneMatch(t -> t.getWidth() > 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            thumbs.clear();
            find(page, "ThumbItem", thumbs);
        }
        assertEquals(3, page.getImages().size());
        // Exactly three of the found thumbnails must be both visible and laid out.
        assertEquals(3, thumbs.stream().filter(t -> t.getVisibility() == View.VISIBLE && t.getWidth() > 0).count());

        // Each confirm delivers the photos chosen then, once each.
        List<Integer> delivered = new ArrayList<>();
        pick.setPhotoPickCallback(photos -> delivered.add(photos.size()));
        // Keeps only the visible, laid-out thumbnails, so indices 0 and 1 below select two of the
        // photos.
        thumbs.removeIf(t -> t.getVisibility() != View.VISIBLE || t.getWidth() == 0);
        thumbs.get(0).performClick();
        thumbs.get(1).performClick();
        List<View> confirm = new ArrayList<>();
        find(pick.getView(), "Button", confirm);
        // The same confirm button is clicked twice with no new selection. The expected [2, 2]
        // therefore means the two picks stay selected and each confirm delivers exactly once.
        for (int batch = 1; batch <= 2; batch++) {
            confirm.get(0).performClick();
            // The compression starts 200 ms after the confirm: the clock moves on 100 ms at a time.
            for (int i = 0; i < 300 && delivered.size() < batch; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        }
        assertEquals(Arrays.asList(2, 2), delivered);
    }
}
