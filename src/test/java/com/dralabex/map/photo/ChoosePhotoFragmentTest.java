/*
 * Drives the photo chooser in a bare FragmentActivity backed by a fake media store. The store
 * holds three small JPEGs: one in Pictures/Trip and two in DCIM/Camera, added at times 1000, 2000
 * and 3000. Each test opens ChoosePhotoFragment through PhotoUtils' helper and runs the main
 * looper until its list shows. It then acts through clicks and reads the selection from the Intent
 * given to the close callback. The tests cover album switching, checking photos in the preview
 * pager, and the preview surviving activity recreation.
 */
package com.dralabex.map.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dralabex.map.photo.ui.ChoosePhotoFragment;
import com.dralabex.map.photo.ui.PreviewPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoFragmentTest {

    /**
     * The controller is kept so a test can recreate the activity; activity is then reassigned to
     * the new instance.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private File camera1, camera2, trip;
    /**
     * Set by the chooser's close callback, and null until the chooser closes with a result.
     */
    private Intent result;

    private static File photo(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a 16 × 12 bitmap as a JPEG at quality 90, so each file is a decodable image.
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Runs the main looper (and lets the IO thread work) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 200 rounds of looper idling and 20 ms sleeps, about four seconds; the assert after
        // the loop fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search that checks v itself first and returns the first RecyclerView found, or
     * null.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private ChoosePhotoFragment openChooser() throws Exception {
        ChoosePhotoFragment chooser = new ChoosePhotoFragment();
        Bundle args = new Bundle();
        args.putInt(ChoosePhotoFragment.KEY_CHOOSE_NUM, 0);
        chooser.setArguments(args);
        // Only the result Intent is kept; the result code is ignored.
        chooser.setOnCloseForResult((code, data) -> result = data);
        PhotoUtils.getHelper().openFragment(chooser);
        waitFor(() -> {
            RecyclerView rv = findRecycler(chooser.getView().findViewById(R.id.photo_content));
            // Ready once three photo rows are laid out, one for each file added in setUp.
            return rv != null && rv.getAdapter() != null && rv.getChildCount() == 3;
        });
        return chooser;
    }

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        PhotoUtils.setHelper(new TestPageHelper(activity));
        // The fake store is installed before any file is added to it.
        FakeMediaStore.install();
        File root = activity.getCacheDir();
        trip = photo(new File(root, "Pictures/Trip"), "c.jpg");
        camera1 = photo(new File(root, "DCIM/Camera"), "a.jpg");
        camera2 = photo(new File(root, "DCIM/Camera"), "b.jpg");
        FakeMediaStore.add(trip, 1000);
        FakeMediaStore.add(camera1, 2000);
        FakeMediaStore.add(camera2, 3000);
    }

    @Test
    public void listsAlbumsAndReturnsTheSelection() throws Exception {
        ChoosePhotoFragment chooser = openChooser();

        // Switching to album view should give two folder rows.
        chooser.getView().findViewById(R.id.type).performClick();
        waitFor(() -> {
            RecyclerView rv = findRecycler(chooser.getView().findViewById(R.id.photo_content));
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2;
        });
        RecyclerView albums = findRecycler(chooser.getView().findViewById(R.id.photo_content));
        // The Camera album is listed before Trip.
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.folder_name)).getText().toString());
        assertEquals("Trip", ((TextView) albums.getChildAt(1).findViewById(R.id.folder_name)).getText().toString());

        // Opening Trip leaves its single photo in the list.
        albums.getChildAt(1).performClick();
        waitFor(() -> {
            RecyclerView rv = findRecycler(chooser.getView().findViewById(R.id.photo_content));
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1;
        });
        RecyclerView photos = findRecycler(chooser.getView().findViewById(R.id.photo_content));
        photos.getChildAt(0).findViewById(R.id.photo).performClick();
        TextView submit = chooser.getView().findViewById(R.id.submit_btn);
        // The send label shows "1/9" after one photo is picked.
        assertEquals(activity.getString(R.string.send_with_num, "1/9"), submit.getText().toString());

        submit.performClick();

        assertNotNull(result);
        // Only Trip's photo comes back, under the "imageList" extra.
        assertArrayEquals(new String[]{trip.getPath()}, result.getStringArrayExtra("imageList"));
    }

    private PreviewPhotoFragment preview() {
        PreviewPhotoFragment preview = null;
        // Keeps the last PreviewPhotoFragment in the list, and fails the test if none exists.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviewPhotoFragment) {
                preview = (PreviewPhotoFragment) f;
            }
        }
        assertNotNull(preview);
        return preview;
    }

    @Test
    public void previewPagesThroughThePhotosAndSendsTheChecked() throws Exception {
        ChoosePhotoFragment chooser = openChooser();
        RecyclerView photos = findRecycler(chooser.getView().findViewById(R.id.photo_content));

        // Opening the preview from row 1 starts the pager at index 1 of the three photos.
        photos.getChildAt(1).findViewById(R.id.scale_img).performClick();
        ShadowLooper.idleMainLooper();
        PreviewPhotoFragment preview = preview();
        ViewPager pager = preview.getView().findViewById(R.id.pbrowser_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Checks page 1, then page 2, so the result holds those two photos in page order.
        preview.getView().findViewById(R.id.isCheck).performClick();
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        preview.getView().findViewById(R.id.isCheck).performClick();
        preview.getView().findViewById(R.id.submit_btn).performClick();

        assertNotNull(result);
        // newest first: b (camera2), a (camera1), c (trip)
        assertArrayEquals(new String[]{camera1.getPath(), trip.getPath()}, result.getStringArrayExtra("imageList"));
    }

    @Test
    public void previewComesBackWhenTheScreenIsRecreated() throws Exception {
        ChoosePhotoFragment chooser = openChooser();
        findRecycler(chooser.getView().findViewById(R.id.photo_content)).getChildAt(1).findViewById(R.id.scale_img).performClick();
        ShadowLooper.idleMainLooper();

        // Recreation builds a new activity; the preview must come back with three pages and still
        // at index 1.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = preview().getView().findViewById(R.id.pbrowser_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
