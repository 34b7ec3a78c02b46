/*
 * Boots the manifest's Application under Robolectric with native graphics and checks what
 * SuperMapApp sets up. It then launches the first screen and follows each further activity start
 * that stays inside the app's package, until none is left. The last activity is laid out if
 * needed, drawn into a bitmap and dumped as a tree of views, so its final state can be inspected
 * without a device.
 */
package com.dralabex.supermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.supermap.base.SuperMapApp;
import com.dralabex.supermap.demo.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import stubserver.StubServer;

/**
 * The program's start, as the README's start command runs it: the Application from the manifest, then the
 * launcher, or the deep link given as -Dstart.link, followed through every screen it starts. What is on
 * the last screen is written to target/start (screen.png and views.txt, or -Dstart.out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SuperMapApp);
        assertNotNull(((SuperMapApp) app).getLocationDB());
        assertEquals(app, LibCommonCtx.getInstanceApp());
        // Only the fixed prefix up to the opening bracket is checked.
        assertTrue(UrlConstants.USER_AGENT.startsWith("ZZCAndroid/com.dralabex.map.supermap.popular/1.0("));

        // The user grants what the screens ask for.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // An empty property means a normal launch through the launcher intent. Otherwise the link
        // becomes an ACTION_VIEW intent limited to this package, so no other app can resolve it.
        String link = System.getProperty("start.link", "");
        Intent intent = link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        Activity activity = launch(intent);
        if (link.isEmpty()) {
            // Only a plain launch has a known first screen to assert.
            assertTrue(activity instanceof TestActivity);
        }
        Intent next;
        // Keeps launching while each started intent targets this package, judged by its component
        // or, without one, by its package. The first intent bound elsewhere, or none at all, ends
        // the chain, and the current screen is the result.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && app.getPackageName().equals(next.getComponent() != null ? next.getComponent().getPackageName() : next.getPackage())) {
            activity = launch(next);
        }
        // Drains the main looper so work posted while the last screen started is done before it is
        // drawn.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        write(activity, new File(System.getProperty("start.out", "target/start")));
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Explicit intents name their class; implicit ones such as a deep link are resolved
        // through the package manager.
        String name = intent.getComponent() != null
                ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        System.out.println("start: " + name + " " + intent.getData());
        // setup takes the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
    }

    private static void write(Activity activity, File out) throws Exception {
        out.mkdirs();
        View root = activity.getWindow().getDecorView();
        // A window never laid out has zero width, and createBitmap rejects a zero size, so the
        // view is measured at exactly 1080 by 1920 pixels first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter tree = new PrintWriter(new File(out, "views.txt"), "UTF-8")) {
            // The first line names the screen and its intent data; the view tree follows below it.
            tree.println(activity.getClass().getName() + " " + activity.getIntent().getData());
            dump(root, "", tree);
        }
        System.out.println("start: screen written to " + out.getAbsolutePath());
    }

    private static void dump(View view, String indent, PrintWriter tree) {
        String id = "";
        try {
            // Ids of 0 or below print nothing, and a positive id is shown by its resource entry
            // name.
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // An id with no resource entry makes the lookup throw, so the raw number is printed
            // instead.
            id = " #" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        // Each line holds the class, id, quoted text, a hidden mark, left,top within the parent,
        // and width x height.
        tree.println(indent + view.getClass().getSimpleName() + id + text + shown + " "
                + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented by two more spaces.
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", tree);
            }
        }
    }
}
