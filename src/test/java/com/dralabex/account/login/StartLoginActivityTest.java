/*
 * Checks that the login chooser shows the phone and WeChat rows under a Simplified Chinese locale,
 * and only the Facebook row under a US locale. Each test builds its own LoginTestSupport for the
 * locale it sets, opens the chooser through it and reads the visibility of the three option rows.
 */
package com.dralabex.account.login;

import android.app.Application;
import android.view.View;

import com.dralabex.account.R;
import com.dralabex.account.login.activities.StartLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class StartLoginActivityTest {
    private LoginTestSupport support;

    @After
    public void tearDown() {
        // JUnit makes a new instance for each test, so this closes only the support that the
        // finished test assigned.
        support.close();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleOffersPhoneAndWeChat() {
        // The locale given to the support matches the zh-rCN resource qualifier that this test
        // sets.
        support = new LoginTestSupport(Locale.SIMPLIFIED_CHINESE);
        StartLoginActivity chooser = support.openLogin();

        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ll_wechat).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.ll_fb).getVisibility());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void otherLocalesOfferFacebook() {
        support = new LoginTestSupport(Locale.US);
        StartLoginActivity chooser = support.openLogin();

        assertEquals(View.GONE, chooser.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.ll_wechat).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ll_fb).getVisibility());
    }
}
