/*
 * Checks how the WeChat entry activity passes on each kind of SDK response it gets. A mini-program
 * launch answer is posted on the default EventBus as the very same object. A share answer becomes
 * an app broadcast whose action follows its error code, and on success it also shows a toast and
 * finishes the activity. A pay response sends no broadcast at all.
 */
package com.zentaFen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (a config of its own): login screens that earlier tests left open stay subscribed to
// WeChat's mini-program answers, and the login they would start with this test's answer toasts its failure.
@Config(instrumentedPackages = "com.zentaFen.wxapi")
public class WXEntryActivityTest {

    /**
     * EventBus only finds public methods marked with Subscribe, so this collector and its method
     * are public.
     */
    public static class MiniProgramSubscriber {
        final List<WXLaunchMiniProgram.Resp> got = new ArrayList<>();

        @Subscribe
        public void onResp(WXLaunchMiniProgram.Resp resp) {
            got.add(resp);
        }
    }

    /**
     * Gives every broadcast recorded in this test so far, so the checks use contains or compare
     * counts instead of reading the latest one.
     */
    private static List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Each response goes to a freshly set-up activity, started with an empty intent.
     */
    private static WXEntryActivity open() {
        // The WeChat app starts the activity and the SDK hands it the response.
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
    }

    @Test
    public void handsEachResponseOn() {
        Application app = RuntimeEnvironment.getApplication();
        MiniProgramSubscriber subscriber = new MiniProgramSubscriber();
        EventBus.getDefault().register(subscriber);
        // The default EventBus lives for the whole process, so the subscriber is removed even if
        // an assertion fails.
        try {
            WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
            mini.extMsg = "{\"orderId\":\"7\"}";
            open().onResp(mini);
            assertEquals(1, subscriber.got.size());
            // The response itself is posted, not a copy.
            assertSame(mini, subscriber.got.get(0));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        shared.transaction = "share-1";
        WXEntryActivity activity = open();
        activity.onResp(shared);
        assertTrue(broadcastActions().contains(WXEntryActivity.SHARE_CALLBACK));
        // Advances the main looper's clock by one second and runs the work that falls due, so the
        // success toast exists before it is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(app.getString(com.dralabex.supermap.R.string.sharing_success), ShadowToast.getTextOfLatestToast());
        // A successful share also closes the activity.
        assertTrue(activity.isFinishing());

        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.transaction = "share-2";
        open().onResp(cancelled);
        assertTrue(broadcastActions().contains(WXEntryActivity.SHARE_CANCEL));

        // A pay response with default fields must add no broadcast, so the count taken before it
        // is compared with the count after.
        int before = broadcastActions().size();
        open().onResp(new PayResp());
        assertEquals(before, broadcastActions().size());
    }
}
