/*
 * Robolectric tests for DialogWrapperFragment and BaseDialogFragment hosted in an
 * AppCompatActivity. Page is a child fragment that counts Back presses and reports whether it
 * consumed them. The tests send Back through the dialog and check whether the page was asked,
 * whether a pushed fragment was popped, and when the dialog closes. Every action is followed by
 * idling the main looper so fragment transactions and dismissals finish before the assertions run.
 */
package com.dralabex.module.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralabex.module.common.LibCommonTestCtx;
import com.dralabex.module.common.R;
import com.dralabex.module.common.activity.OnBackPressListener;
import com.dralabex.module.common.utils.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogWrapperFragmentTest {

    /**
     * The class is public and static with an implicit no-arg constructor, so the fragment manager
     * can re-create it after the activity is recreated.
     */
    public static class Page extends Fragment implements OnBackPressListener {
        /**
         * Returned from onBackPressed. True means the page consumed Back.
         */
        boolean handlesBack = true;
        int backPresses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare FrameLayout is enough to check which container the page's view was attached
            // to.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public boolean onBackPressed() {
            backPresses++;
            return handlesBack;
        }
    }

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        LibCommonTestCtx.init();
        // The controller is kept so that the restore test can recreate the activity.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void hostsTheFragmentAndHandsBackToIt() {
        Page page = new Page();
        DialogWrapperFragment wrapper = DialogWrapperFragment.newInstance(page);
        wrapper.show(activity.getSupportFragmentManager(), "wrapper");
        ShadowLooper.idleMainLooper();

        // getShowingDialogFragment returns the wrapper while it shows, and null once it is
        // dismissed.
        assertSame(wrapper, ActivityUtils.getShowingDialogFragment(activity));
        assertSame(wrapper.getView().findViewById(R.id.fragment_container), page.getView().getParent());

        // the page handles Back: the dialog stays
        wrapper.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.backPresses);
        assertTrue(wrapper.getDialog().isShowing());

        // a pushed fragment is popped first, then Back closes the dialog
        Page pushed = new Page();
        // The pushed Page keeps the default handlesBack of true.
        wrapper.addFragment(pushed);
        ShadowLooper.idleMainLooper();
        assertTrue(pushed.isAdded());
        // Once the page stops consuming Back, the press falls through to popping the pushed
        // fragment. The count on the original page goes 1, 2, 3 over the three presses, so that
        // page is asked on every press, even while another fragment is pushed.
        page.handlesBack = false;
        wrapper.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(pushed.isAdded());
        assertTrue(wrapper.getDialog().isShowing());

        // Nothing is left to pop and the page returns false, so this press dismisses the wrapper
        // and removes it.
        wrapper.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(3, page.backPresses);
        assertNull(ActivityUtils.getShowingDialogFragment(activity));
        assertFalse(wrapper.isAdded());
    }

    @Test
    public void aRecreatedWrapperHandsBackToItsRestoredFragment() {
        DialogWrapperFragment.newInstance(new Page()).show(activity.getSupportFragmentManager(), "wrapper");
        ShadowLooper.idleMainLooper();

        // After recreation the wrapper is found again by its tag. Its child manager holds a new
        // Page with fresh fields, so a count of 1 shows that Back reaches the restored page.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        DialogWrapperFragment wrapper = (DialogWrapperFragment) activity.getSupportFragmentManager().findFragmentByTag("wrapper");
        // Index 0 works because the wrapper was given only one child.
        Page page = (Page) wrapper.getChildFragmentManager().getFragments().get(0);
        wrapper.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.backPresses);
        assertTrue(wrapper.getDialog().isShowing());
    }

    @Test
    public void baseDialogFragmentSetsUpItsWindowAndTracksDismissal() {
        // Both setters return the fragment, which allows the chained call.
        BaseDialogFragment dialog = new BaseDialogFragment().setImmersionEnable(true).setDarkThemeEnable(true);
        dialog.show(activity.getSupportFragmentManager(), "base");
        ShadowLooper.idleMainLooper();

        assertEquals(R.style.TopDialogFragmentStyle, dialog.getTheme());
        int flags = dialog.getDialog().getWindow().getDecorView().getSystemUiVisibility();
        // With immersion and the dark theme enabled, the decor view carries both the
        // light-status-bar flag and the layout-fullscreen flag.
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        // backPressed() returns false, and isDismissed() stays false until dismiss() has run.
        assertFalse(dialog.backPressed());
        assertFalse(dialog.isDismissed());

        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isDismissed());
        assertNull(ActivityUtils.getShowingDialogFragment(activity));
    }
}
