/*
 * Tests the community-answer editor that a page opens through InputCommunityAnswerPlugin. setUp
 * opens a question page, runs the plugin's action for question q1 and takes the editor the helper
 * was given. The Reply from that call is where the submitted answer arrives. One test writes text
 * plus an emoji, attaches nine photos and reads back the content and picture ids. The other shows
 * a too-short answer refused with a toast and no reply.
 */
package com.dralabex.map.webview.chat.answerUserQuestion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralabex.map.webview.R;
import com.dralabex.map.webview.RecordingWebViewShadow;
import com.dralabex.map.webview.WebViewNormalFragment;
import com.dralabex.map.webview.WebViewTestSupport;
import com.dralabex.map.webview.WebViewTestSupport.Reply;
import com.rockerhieu.emojicon.EmojiconsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The answer page as the community-answer plugin opens it from a page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingWebViewShadow.class)
public class InputCommunityAnswerFragmentTest {

    private WebViewTestSupport support;
    private Reply answer;
    private InputCommunityAnswerFragment editor;

    @Before
    public void setUp() throws Exception {
        support = new WebViewTestSupport();
        WebViewNormalFragment page = support.open(new WebViewNormalFragment(), "https://m.carhire.example/group/question.html?id=q1", null);
        // The answer to this call comes only on submit, so the reply list stays empty until then.
        answer = WebViewTestSupport.exec(page, "InputCommunityAnswerPlugin", "appInputCommunityAnswers", "[\"q1\"]");
        // The editor is the first fragment the helper recorded. The view lookups below need it to
        // have been attached to the host activity.
        editor = (InputCommunityAnswerFragment) support.helper.fragments.get(0);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void answerWithEmojiAndNineImagesHandsBackContentAndPictureIds() throws Exception {
        EditText text = editor.requireView().findViewById(R.id.send_message);
        text.setText("坐船游西湖");
        // Cursor at the end, so the emoji is added after the text rather than before it.
        text.setSelection(text.length());
        // The emoji picker sits in the activity's fragment manager, not the editor's child
        // manager. Child 0 of its root inserts the emoji expected below.
        EmojiconsFragment emoji = (EmojiconsFragment) support.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmojiconsFragment).findFirst().get();
        ((ViewGroup) emoji.requireView()).getChildAt(0).performClick();
        String expected = "坐船游西湖\uD83D\uDE00";
        assertEquals(expected, text.getText().toString());

        // Nine photos, each written as a separate JPEG file.
        String[] photos = new String[9];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = jpeg("answer" + i + ".jpg").getAbsolutePath();
        }
        // the photo chooser hands back the picked pictures; each is uploaded at once
        editor.onGetResult(21112, new Intent().putExtra("imageList", photos));
        // Submit is clicked on every pass until a reply appears, so the test keeps retrying while
        // the uploads are still under way.
        WebViewTestSupport.await("submitted answer", () -> {
            editor.requireView().findViewById(R.id.submit_btn).performClick();
            return !answer.results.isEmpty();
        });

        // The reply's data object carries the typed content and pic_ids, a comma-separated list.
        JSONObject data = new JSONObject(answer.first()).getJSONObject("data");
        assertEquals(expected, data.getString("content"));
        // the ids the upload answered (the server keeps the pictures under them)
        Set<String> ids = new HashSet<>(Arrays.asList(data.getString("pic_ids").split(",")));
        assertEquals(9, ids.size());
        for (String id : ids) {
            assertTrue(id.matches("\\d+"));
        }
    }

    @Test
    public void answerShorterThanFiveCharactersIsRefused() {
        EditText text = editor.requireView().findViewById(R.id.send_message);
        // Two characters, below the five the test name gives.
        text.setText("好的");
        editor.requireView().findViewById(R.id.submit_btn).performClick();
        assertEquals(support.app.getString(R.string.rule_text_length_less), ShadowToast.getTextOfLatestToast());
        // A refused answer sends nothing back to the page.
        assertTrue(answer.results.isEmpty());
    }

    private File jpeg(String name) throws Exception {
        // A 64 by 48 solid-colour bitmap saved as a JPEG at quality 90 in the cache dir; the file
        // name keeps the photos apart.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(support.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
