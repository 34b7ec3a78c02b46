/*
 * Extends Robolectric's web view shadow so that both loadUrl overloads append the URL to a static
 * list before delegating. Tests can then search every load, including javascript: scripts, not
 * only the last one. capturePicture returns a 40x30 white picture so that capture code has
 * something to draw. The list is cleared by the test, as WebViewNormalFragmentTest does in setUp.
 */
package com.dralabex.map.webview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Robolectric's web view, keeping every URL and script loaded (not only the last) and drawing a page for captures. */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    /**
     * A copy-on-write list, so loads added from another thread do not disturb a test that is
     * iterating it.
     */
    public static final List<String> LOADED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        LOADED.add(url);
        // Delegating keeps the base shadow's own record of the last URL in step.
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        LOADED.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(40, 30);
        canvas.drawColor(Color.WHITE);
        // Recording must end before the picture can be drawn or saved by the caller.
        picture.endRecording();
        return picture;
    }

    /** Whether a loaded URL or script contains the text. */
    public static boolean loadedContaining(String text) {
        // A plain substring search over every load, oldest first, skipping null entries. Returns
        // false when nothing has loaded.
        for (String url : LOADED) {
            if (url != null && url.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
