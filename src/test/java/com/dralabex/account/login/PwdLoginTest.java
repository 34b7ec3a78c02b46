/*
 * Drives the password page, reached from the chooser through the quick login page. The phone tab
 * is tested with a registered number, with a password too long to encrypt, and with a saved number
 * whose country code is unknown. The email tab is tested against the server's address rule and for
 * a successful login.
 */
package com.dralabex.account.login;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dralabex.account.R;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.activities.PwdLoginActivity;
import com.dralabex.account.login.activities.QuickLoginActivity;
import com.dralabex.account.login.activities.StartLoginActivity;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.fragments.EmailLoginFragment;
import com.dralabex.account.login.fragments.PhoneLoginFragment;
import com.dralabex.module.common.sharepreference.AppSp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubserver.AccountApi;

import static com.dralabex.account.login.LoginTestSupport.await;
import static com.dralabex.account.login.LoginTestSupport.click;
import static com.dralabex.account.login.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35, qualifiers = "zh-rCN")
public class PwdLoginTest {
    /**
     * Created in setUp before each test and closed in tearDown, which unregisters its event
     * recorder.
     */
    private LoginTestSupport support;

    @Before
    public void setUp() {
        support = new LoginTestSupport(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /** The password page as reached from the chooser and the quick login page. */
    private View tab(Class<? extends Fragment> type) {
        StartLoginActivity chooser = support.openLogin();
        click(chooser.getWindow().getDecorView(), R.id.ll_phone);
        QuickLoginActivity quick = support.next(chooser, QuickLoginActivity.class);
        click(quick.getWindow().getDecorView(), R.id.tv_login_by_password);
        PwdLoginActivity pwd = support.next(quick, PwdLoginActivity.class);
        // Searches the password activity's fragments for the tab of the given class. That tab's
        // view must already exist, or requireView throws.
        for (Fragment f : pwd.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.requireView();
            }
        }
        // Reached when the activity holds no fragment of that class.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void phoneTabLogsInWithRsaPassword() {
        // The server stores a phone as the country code and the number joined by a dash, and only
        // the local part is typed below.
        String userId = AccountApi.addUser("86-13900139000", null, "secret123").id;
        View page = tab(PhoneLoginFragment.class);
        type(page, R.id.et_phone, "13900139000");
        type(page, R.id.et_pwd, "secret123");
        click(page, R.id.btn_confirm);

        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);
        assertEquals(userId, UserManager.getUserID());
        // The phone is saved with its country code, in the same form the server uses.
        assertEquals("86-13900139000", AppSp.getString("login_phone", null));
    }

    @Test
    public void aPasswordThatCannotBeEncryptedIsNotSent() {
        View page = tab(PhoneLoginFragment.class);
        type(page, R.id.et_phone, "13900139000");
        // more than the 245 bytes that one block of the 2048-bit key holds
        type(page, R.id.et_pwd, new String(new char[250]).replace('\0', 'x'));
        click(page, R.id.btn_confirm);
        // Checked without waiting, because the refusal toast is already shown when the click
        // returns.
        assertEquals(page.getContext().getString(R.string.account_login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneTabAsksForTheCodeWhenTheSavedOneIsNotInTheTable() {
        // A country code of "999" is not in the page's table, and no number is typed below.
        AppSp.putString("login_phone", "999-13900139000");
        View page = tab(PhoneLoginFragment.class);
        type(page, R.id.et_pwd, "secret123");
        click(page, R.id.btn_confirm);

        // The picker opens under the tag "PhoneCode" in the child fragment manager of the phone
        // fragment, which is found from the page view.
        await("code picker", () -> FragmentManager.findFragment(page).getChildFragmentManager().findFragmentByTag("PhoneCode") != null);
        assertNull(support.events.first(LoginSuccessEvent.class));
    }

    @Test
    public void emailTabChecksTheServerRuleThenLogsIn() {
        String userId = AccountApi.addUser(null, "ann@mail.example.org", "secret123").id;
        View page = tab(EmailLoginFragment.class);
        // Waits until the server's email rule is saved, so the check on confirm uses that rule and
        // not only the built-in pattern.
        await("email rule", () -> AppSp.getString("email_re", null) != null);

        // passes the built-in pattern but not the server's rule: refused on the page
        type(page, R.id.et_email, "ann@mail.example.o");
        type(page, R.id.et_pwd, "secret123");
        click(page, R.id.btn_confirm);
        // The visible tip and the missing login event show that the address was refused before any
        // login.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_email_error_tip).getVisibility());
        assertNull(support.events.first(LoginSuccessEvent.class));

        // Only the address changes here; the password typed earlier is kept.
        type(page, R.id.et_email, "ann@mail.example.org");
        click(page, R.id.btn_confirm);
        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);
        assertEquals(userId, UserManager.getUserID());
        // login_email stores the address exactly as it was typed.
        assertEquals("ann@mail.example.org", AppSp.getString("login_email", null));
    }
}
