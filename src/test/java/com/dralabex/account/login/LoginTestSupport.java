/*
 * Starts the login module the way the app's start does and gives tests helpers to drive its
 * screens. The constructor starts StubServer, resets AccountApi, sets the locale, initialises the
 * shared library and AccountManageUtils, and then registers an Events recorder on the default
 * EventBus, which close must unregister. await idles the main looper until a condition holds. next
 * finds and launches the activity that a screen started, and type and click act on views by id.
 */
package com.dralabex.account.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.account.login.event.SyncUserInfoSuccessEvent;
import com.dralabex.module.common.LibCommonTestCtx;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.utils.LanguageChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.AccountApi;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Starts the login module as the app does and drives its screens against the stand-in server. */
public final class LoginTestSupport {

    /** Records the login module's events. */
    public static final class Events {
        /**
         * A CopyOnWriteArrayList, because EventBus delivers to these default-mode subscribers on
         * the posting thread, which can be a network thread while the test thread reads the list.
         */
        public final List<Object> all = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(LoginSuccessEvent e) {
            all.add(e);
        }

        @Subscribe
        public void on(LogoutSuccessEvent e) {
            all.add(e);
        }

        @Subscribe
        public void on(SyncUserInfoSuccessEvent e) {
            all.add(e);
        }

        /**
         * Returns the earliest recorded event of the type, or null if none has arrived yet.
         */
        public <T> T first(Class<T> type) {
            for (Object o : all) {
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
            }
            return null;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Events events = new Events();
    public final List<String> openedUrls = new ArrayList<>();

    /** The app's start: shared library, then AccountManageUtils.init (as SuperMapApp does). */
    public LoginTestSupport(Locale locale) {
        StubServer.start();
        AccountApi.reset();
        // Set before LanguageChecker.init and AccountManageUtils.init, so both of them run under
        // the test's locale.
        Locale.setDefault(locale);
        LanguageChecker.init();
        LibCommonTestCtx.init();
        AccountManageUtils.init(app, false, UrlConstants.USER_AGENT, 4, AppInfo.AES_ENDOCE_ID,
                (activity, url, title) -> openedUrls.add(url));
        EventBus.getDefault().register(events);
    }

    public void close() {
        // EventBus.getDefault is shared by the whole process, so without this call the recorder
        // would keep collecting events from later tests.
        EventBus.getDefault().unregister(events);
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        // Polls about every 20 ms for up to 15 s. The condition is tested before the deadline
        // check, so a condition that holds on the last pass still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one (or the application) started, launched and resumed. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, because the lambda cannot assign to a local variable.
        final Intent[] intent = new Intent[1];
        await("start of " + type.getSimpleName(), () -> {
            Intent i = from == null ? Shadows.shadowOf(app).getNextStartedActivity() : Shadows.shadowOf(from).getNextStartedActivity();
            // Intents started for other activities are drained and dropped during the search, so a
            // later next call cannot find them.
            while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
                i = from == null ? Shadows.shadowOf(app).getNextStartedActivity() : Shadows.shadowOf(from).getNextStartedActivity();
            }
            intent[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The login screen as AccountManageUtils.login opens it from an app screen. */
    public com.dralabex.account.login.activities.StartLoginActivity openLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManageUtils.login(host, false, null);
        return next(host, com.dralabex.account.login.activities.StartLoginActivity.class);
    }

    public static void type(View root, int id, String text) {
        EditText edit = root.findViewById(id);
        assertNotNull(edit);
        edit.requestFocus();
        edit.setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        // performClick returns true only when a click listener ran, so a view without a handler
        // fails here. The looper is then idled so that posted work runs.
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }
}
