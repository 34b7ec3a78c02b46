/*
 * Writes JPEG files of random pixels and runs each one alone through the thread-pool compress
 * executor under native graphics. It then checks which folder the output lands in and how big it
 * is. The compress helper wraps one ImageInfo in a list and hands it to the executor with a
 * callback that sets a flag. It then drives the main looper until that flag is set and reads the
 * output location back from the same ImageInfo. PhotoUtils.cacheDirPath is set before the first
 * call, and both results are expected under its imgTravel folder.
 */
package com.dralabex.map.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.dralabex.map.photo.bean.ImageInfo;
import com.dralabex.map.photo.executors.ThreadPoolCompressExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressTest {

    /**
     * Builds a w by h image, fills it pixel by pixel, and saves it at JPEG quality 100 into dir
     * under the given name.
     */
    private static File jpeg(File dir, String name, int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fixed seed 7 gives the same noise on every run, so file sizes repeat from run to
        // run.
        Random random = new Random(7);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // The OR forces full alpha, and nextInt(0xFFFFFF) yields colours from 0 to 0xFFFFFE.
            // Noise like this compresses poorly, which keeps a 1600x1200 file large.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private static ImageInfo compress(Application app, File file) throws Exception {
        ImageInfo info = new ImageInfo();
        info.setPath(file.getPath());
        ArrayList<ImageInfo> list = new ArrayList<>();
        list.add(info);
        AtomicBoolean done = new AtomicBoolean();
        // Only the callback marks completion, and the caller reads info afterwards, so the
        // executor is expected to write the output path into this same ImageInfo.
        ThreadPoolCompressExecutor.getInstance().executeImageCompress(app, () -> done.set(true), list);
        // The executor starts 200 ms after the call: the device's clock moves on 100 ms at a time.
        for (int i = 0; i < 300 && !done.get(); i++) {
            // The real 20 ms sleep lets the pool threads work, and the idle runs main-thread
            // posts. Up to 300 rounds allow about 6 s of real time and 30 s of device time before
            // assertTrue fails.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.get());
        return info;
    }

    @Test
    public void compressWritesSmallerFilesIntoTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must be set before any compress call. The expected output folder below is
        // <cacheDir>/imgTravel.
        PhotoUtils.cacheDirPath = app.getCacheDir().getPath();
        File imgTravel = new File(app.getCacheDir(), "imgTravel");

        // A small photo is copied as it is, into a folder that does not exist yet.
        File small = jpeg(app.getFilesDir(), "small.jpg", 40, 30);
        ImageInfo copied = compress(app, small);
        assertEquals(imgTravel.getPath(), new File(copied.getPath()).getParent());
        // Equal byte lengths show that the small file came through unchanged.
        assertEquals(small.length(), new File(copied.getPath()).length());

        File big = jpeg(app.getFilesDir(), "big.jpg", 1600, 1200);
        // This checks the premise that the input exceeds 100 KB, so a smaller output below shows
        // real compression rather than a copy.
        assertTrue(big.length() > 100 * 1024);
        ImageInfo compressed = compress(app, big);
        File out = new File(compressed.getPath());
        assertEquals(imgTravel.getPath(), out.getParent());
        assertTrue(out.length() > 0);
        assertTrue(out.length() < big.length());
    }
}
