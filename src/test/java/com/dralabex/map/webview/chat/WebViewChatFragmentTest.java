/*
 * Drives the chat page's native input bar in Robolectric and checks the JavaScript handed to the
 * page through the recording WebView shadow. Each test opens a WebViewChatFragment on a chat URL
 * through WebViewTestSupport and closes the host activity afterwards. One test sends text, an
 * emoji, a photo and a location and starts the camera. The other shows that the bar passes touches
 * on only after a login event.
 */
package com.dralabex.map.webview.chat;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.map.webview.R;
import com.dralabex.map.webview.RecordingWebViewShadow;
import com.dralabex.map.webview.WebViewTestSupport;
import com.dralabex.map.webview.widget.DispatchRelativeLayoutAuto;
import com.rockerhieu.emojicon.EmojiconsFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat page's native input bar: what it sends goes to the page as GroupChat.sendMessage calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingWebViewShadow.class)
public class WebViewChatFragmentTest {

    private WebViewTestSupport support;
    private WebViewChatFragment chat;

    @Before
    public void setUp() {
        // LOADED is static, so it is cleared before each test to keep earlier loads from
        // satisfying a check.
        RecordingWebViewShadow.LOADED.clear();
        support = new WebViewTestSupport();
        chat = support.open(new WebViewChatFragment(), "https://m.carhire.example/group/index.html?_page=chat", null);
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void inputBarSendsTextEmojiPhotoAndLocation() throws Exception {
        EditText input = chat.requireView().findViewById(R.id.send_message);
        input.setText("Hi all");
        chat.requireView().findViewById(R.id.submit_btn).performClick();
        // The text goes as a JSON string, followed by an options object that carries the helper's
        // location.
        assertTrue(RecordingWebViewShadow.loadedContaining("javascript:GroupChat.sendMessage('text',\"Hi all\",{"));
        assertTrue(RecordingWebViewShadow.loadedContaining("\"lat\":\"31.23\""));
        // The input is emptied after a send.
        assertTrue(input.getText().toString().isEmpty());

        // The emoji picker is a child fragment of the chat page. Clicking child 1 of its root view
        // puts into the input the emoji expected below.
        EmojiconsFragment emoji = (EmojiconsFragment) chat.getChildFragmentManager().findFragmentById(R.id.emojicons);
        ((ViewGroup) emoji.requireView()).getChildAt(1).performClick();
        chat.requireView().findViewById(R.id.submit_btn).performClick();
        assertTrue(RecordingWebViewShadow.loadedContaining("GroupChat.sendMessage('text',\"\uD83D\uDE02\""));

        // A small real JPEG in the cache dir, as a picked photo would be.
        File photo = new File(support.app.getCacheDir(), "chat.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the photo path with the request code and extra the answer test also uses for
        // picked photos. The image message arrives later, hence await.
        chat.onGetResult(21112, new Intent().putExtra("imageList", new String[]{photo.getAbsolutePath()}));
        WebViewTestSupport.await("image message", () -> RecordingWebViewShadow.loadedContaining("javascript:GroupChat.sendMessage('image','{"));
        // The image message's JSON carries a source field.
        assertTrue(RecordingWebViewShadow.loadedContaining("\"source\":\""));

        chat.requireView().findViewById(R.id.ll_location).performClick();
        // The location button asks the page helper to show its send-location view.
        assertTrue(support.helper.calls.contains("showSendLocationView"));

        // the camera writes its picture through the app's file provider
        Shadows.shadowOf(support.app).grantPermissions(Manifest.permission.CAMERA);
        // One back camera is registered so the camera path finds a device.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        chat.requireView().findViewById(R.id.ll_camara).performClick();
        // The capture intent is started from the host activity, so it is read from that activity's
        // shadow.
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(support.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is a content URI under the app's file-provider authority.
        assertEquals("com.dralabex.supermap.com.dralabex.map.provider", output.getAuthority());
    }

    @Test
    public void inputBarPassesTouchesOnOnceLoggedIn() {
        DispatchRelativeLayoutAuto bar = chat.requireView().findViewById(R.id.send_layout);
        // Before any login the bar does not pass touches on.
        assertFalse(bar.isDispatch());
        Account account = new Account();
        account.setUserId("u5");
        // Posted on the default EventBus with a user id set; the idle lets any main-thread
        // delivery run before the check.
        EventBus.getDefault().post(new LoginSuccessEvent(false, null, account, null));
        ShadowLooper.idleMainLooper();
        assertTrue(bar.isDispatch());
    }
}
