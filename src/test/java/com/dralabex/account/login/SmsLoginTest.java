/*
 * Covers phone login by SMS code: picking a country code, refusing a number that fails that code's
 * pattern, sending and typing the code, and entering a wrong code. It also covers the
 * graphic-captcha and verification-UI risk checks the server can require before sending, the
 * countdown timer, and the side index of the code picker. The helpers chain the screens:
 * openQuickLogin reaches the quick login page and waits for its phone rules, sendCode types a
 * number and confirms to reach the code page, and typeCode fills the code boxes.
 */
package com.dralabex.account.login;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.dralabex.account.R;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.activities.QuickLoginActivity;
import com.dralabex.account.login.activities.SendCaptchaActivity;
import com.dralabex.account.login.activities.StartLoginActivity;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.module.common.sharepreference.AppSp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.AccountApi;

import static com.dralabex.account.login.LoginTestSupport.await;
import static com.dralabex.account.login.LoginTestSupport.click;
import static com.dralabex.account.login.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35, qualifiers = "zh-rCN")
public class SmsLoginTest {
    private LoginTestSupport support;

    @Before
    public void setUp() {
        support = new LoginTestSupport(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void tearDown() {
        support.close();
    }

    private QuickLoginActivity openQuickLogin() {
        StartLoginActivity chooser = support.openLogin();
        click(chooser.getWindow().getDecorView(), R.id.ll_phone);
        QuickLoginActivity quick = support.next(chooser, QuickLoginActivity.class);
        TextView region = quick.findViewById(R.id.tv_region);
        // An empty region text is treated as the rules not yet being loaded, so tests type a
        // number only after this wait.
        await("phone rules", () -> region.getText().length() > 0);
        return quick;
    }

    /** Phone entered on the quick login page, risk check passed and code sent: the code page. */
    private SendCaptchaActivity sendCode(QuickLoginActivity quick, String number) {
        View root = quick.getWindow().getDecorView();
        type(root, R.id.et_phone, number);
        click(root, R.id.btn_confirm);
        // Waits up to 15 s for the code page, so a refused number fails here as a timeout.
        return support.next(quick, SendCaptchaActivity.class);
    }

    private static void typeCode(SendCaptchaActivity page, String code) {
        CaptchaLayout boxes = page.findViewById(R.id.CaptchaLayout);
        // Box i gets character i of the code and is focused first, so the layout needs at least as
        // many boxes as the code has characters.
        for (int i = 0; i < code.length(); i++) {
            TextView box = (TextView) boxes.getChildAt(i);
            box.requestFocus();
            box.setText(String.valueOf(code.charAt(i)));
        }
    }

    @Test
    public void loginBySmsCodeInPickedRegion() {
        QuickLoginActivity quick = openQuickLogin();
        View root = quick.getWindow().getDecorView();

        // the region picker: pick Hong Kong (+852)
        click(root, R.id.vg_phone_code);
        DialogFragment picker = (DialogFragment) quick.getSupportFragmentManager().findFragmentByTag("PhoneCode");
        assertNotNull(picker);
        RecyclerView list = picker.requireView().findViewById(R.id.RecyclerView);
        // An exact measure 20000 pixels tall lets the list bind enough rows for the +852 entry to
        // be among its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View hongKong = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            // Picks the row whose text ends in "+852"; if several rows match, the last one wins.
            if (item.getText().toString().endsWith("+852")) {
                hongKong = item;
            }
        }
        assertNotNull(hongKong);
        assertTrue(hongKong.performClick());
        // The pick counts as applied once the page's code label reads "+852".
        await("pick", () -> "+852".equals(((TextView) quick.findViewById(R.id.tv_phone_code)).getText().toString()));

        // a number that fails the region's pattern is refused on the page
        type(root, R.id.et_phone, "1234");
        click(root, R.id.btn_confirm);
        assertEquals(View.VISIBLE, quick.findViewById(R.id.tv_phone_error_tip).getVisibility());
        // No code is stored for "852-1234": the server keys numbers as the code and the number
        // joined by a dash, and the page never requested a code for this number.
        assertNull(AccountApi.lastSmsCode("852-1234", "40"));

        SendCaptchaActivity page = sendCode(quick, "91234567");
        // Reads back the code the server generated for this number so that it can be typed.
        String code = AccountApi.lastSmsCode("852-91234567", "40");
        assertNotNull(code);
        typeCode(page, code);
        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);

        String userId = AccountApi.userByPhone("852-91234567").id;
        assertEquals(userId, support.events.first(LoginSuccessEvent.class).getAccount().getUserId());
        assertEquals(userId, UserManager.getUserID());
        assertTrue(UserManager.isLoginZentafen());
        // The session cookie is stored under the server's cookie name.
        assertTrue(String.valueOf(CookieUtil.getCookie(support.app)).contains(AccountApi.SESSION_COOKIE + "="));
        assertEquals("852-91234567", AppSp.getString("login_phone", null));
        assertTrue(page.isFinishing());

        // the countdown is kept: opening the page again for this number reuses it without a new code
        CaptchaHistory history = CaptchaHistory.get();
        assertEquals("852-91234567", history.phone);
        assertEquals(60, history.countdown);
    }

    @Test
    public void captchaCountdownStopsOnceItHasEnded() {
        // Runs the timer on its own, without any screen.
        CaptChaTimer timer = new CaptChaTimer();
        List<Long> ticks = new ArrayList<>();
        int[] ends = {0};
        timer.setOnCaptChaCallback(new CaptChaTimer.OnCaptChaCallback() {
            @Override public void onStart() { }
            @Override public void onProgress(long leaveTime) { ticks.add(leaveTime); }
            @Override public void onEnd() { ends[0]++; }
        });
        timer.setSeconds(2);
        timer.startTimer();
        // Ten seconds of looper time is far longer than the 2-second countdown, so any tick or
        // reschedule after the end would show up in the checks below.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // Worked example: with 2 seconds, onProgress receives 2 and then 1, and onEnd fires once
        // instead of a tick for 0.
        assertEquals(Arrays.asList(2L, 1L), ticks);
        assertEquals(1, ends[0]);
        // A zero next-task time means nothing is left on the main looper, so the timer has stopped
        // rescheduling itself.
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServerMessage() {
        QuickLoginActivity quick = openQuickLogin();
        SendCaptchaActivity page = sendCode(quick, "13800138000");
        String code = AccountApi.lastSmsCode("86-13800138000", "40");
        // Picks a code that is sure to differ from the real one: "1111" when the real code is
        // "0000", and "0000" otherwise.
        typeCode(page, code.equals("0000") ? "1111" : "0000");

        TextView error = page.findViewById(R.id.tv_error);
        await("refusal", () -> error.getVisibility() == View.VISIBLE);
        // The page shows the server's message text unchanged.
        assertEquals("验证码错误，请重新输入", error.getText().toString());
        assertEquals("", UserManager.getUserID());
        assertNull(support.events.first(LoginSuccessEvent.class));
    }

    @Test
    public void graphicCaptchaRiskCheckBeforeTheCode() {
        // With this switch value, the server asks for a graphic captcha before sending, as the
        // dialog check below shows.
        AccountApi.setRiskSwitch("1");
        QuickLoginActivity quick = openQuickLogin();
        View root = quick.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800138000");
        click(root, R.id.btn_confirm);

        // A request serial number exists once the captcha image has been fetched.
        await("captcha image", () -> AccountApi.lastGraphicReqSn() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GraphicCaptchaDialog);
        View captcha = dialog.getWindow().getDecorView();
        // A wrong answer goes in first, so the dialog shows its error and no SMS is sent.
        type(captcha, R.id.et_captcha_graphic, "????");
        click(captcha, R.id.positiveButton);
        TextView error = dialog.findViewById(R.id.tv_error);
        await("refusal", () -> error.getVisibility() == View.VISIBLE);
        assertNull(AccountApi.lastSmsCode("86-13800138000", "40"));

        // AccountApi.graphicCode returns the right answer for the serial number of the latest
        // image.
        type(captcha, R.id.et_captcha_graphic, AccountApi.graphicCode(AccountApi.lastGraphicReqSn()));
        click(captcha, R.id.positiveButton);
        support.next(quick, SendCaptchaActivity.class);
        assertNotNull(AccountApi.lastSmsCode("86-13800138000", "40"));
    }

    @Test
    public void verificationUiRiskCheckBeforeTheCode() {
        // With this switch value, the challenge is the verification UI, started as VerifyActivity.
        AccountApi.setRiskSwitch("3");
        // high risk, then middle after the first challenge: a second challenge before the code
        AccountApi.setRiskLevels("86-13800138000", "1", "2", "0");
        QuickLoginActivity quick = openQuickLogin();
        View root = quick.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800138000");
        click(root, R.id.btn_confirm);

        // One pass per challenge: each pass waits for VerifyActivity, checks its scene and
        // completes it with a new session id. After the second pass, level "0" lets the code go
        // out.
        for (String slider : new String[]{"slider-session-1", "slider-session-2"}) {
            support.next(quick, VerifyActivity.class);
            assertEquals("0335", VerifyActivity.pending().scene);
            Map<String, String> result = new HashMap<>();
            result.put("sessionID", slider);
            VerifyActivity.complete(1, result);
        }
        support.next(quick, SendCaptchaActivity.class);
        assertNotNull(AccountApi.lastSmsCode("86-13800138000", "40"));
    }

    @Test
    public void noChallengeWhenTheRiskCheckFindsNoRisk() {
        AccountApi.setRiskSwitch("3");
        // A single level of "0", so the code goes out without any challenge.
        AccountApi.setRiskLevels("86-13800138000", "0");
        QuickLoginActivity quick = openQuickLogin();
        View root = quick.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800138000");
        click(root, R.id.btn_confirm);

        support.next(quick, SendCaptchaActivity.class);
        assertNull(VerifyActivity.pending());
        assertNotNull(AccountApi.lastSmsCode("86-13800138000", "40"));
    }

    @Test
    public void commonIndexJumpsToTheFrequentlyUsedCodes() {
        QuickLoginActivity quick = openQuickLogin();
        click(quick.getWindow().getDecorView(), R.id.vg_phone_code);
        View picker = ((DialogFragment) quick.getSupportFragmentManager().findFragmentByTag("PhoneCode")).requireView();
        RecyclerView list = picker.findViewById(R.id.RecyclerView);
        // Scrolled to the end so that the frequently used rows are off screen before the index is
        // touched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list, 1080, 600);
        View index = picker.findViewById(R.id.SideIndexBar);
        layout(index, 72, 560);

        // the first label, "常用", at the top of the index bar
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 36, 5, 0));
        layout(list, 1080, 600);
        TextView first = (TextView) list.getChildAt(0);
        // After the jump, the first visible row is adapter position 0, and its text ends in one of
        // the codes listed in the pattern.
        assertEquals(0, list.getChildAdapterPosition(first));
        assertTrue(first.getText().toString().matches(".*\\+(86|852|853|886|1|81)"));
    }

    /**
     * Measures the view exactly to the given size and lays it out at the origin, so rows get bound
     * and touch coordinates fall inside it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
