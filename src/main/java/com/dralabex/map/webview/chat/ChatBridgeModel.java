/*
 * Exposes native methods to React Native JavaScript under the module name "ChatReactHelper" and
 * turns JS calls into EventBus events for the rest of the app. It also subscribes to EventBus.
 * History requests are answered by reading React Native's AsyncStorage and posting the stored JSON
 * back, a network recovery triggers a read of stored report data, and a delete event removes that
 * data. Registration happens in the constructor and is undone in onCatalystInstanceDestroy, so the
 * module receives events only while its React instance lives.
 */
package com.dralabex.map.webview.chat;

import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.storage.AsyncStorageModule;
import com.google.gson.Gson;
import com.dralabex.map.webview.event.DeleteReportDataEvent;
import com.dralabex.map.webview.event.GetIMHistoryEvent;
import com.dralabex.map.webview.event.GetLastChatMsgEvent;
import com.dralabex.map.webview.event.OpenChatWebVIewEvent;
import com.dralabex.map.webview.event.OpenChattingImageEvent;
import com.dralabex.map.webview.event.OpenChattingWebViewEvent;
import com.dralabex.map.webview.event.PosIMHistoryEvent;
import com.dralabex.map.webview.event.ShowChannelListEvent;
import com.dralabex.map.webview.event.UpdateChatMsgTimeEvent;
import com.dralabex.module.common.network.NetworkChangeEvent;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.security.Udid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatBridgeModel extends ReactContextBaseJavaModule {
    public static final String TAG = "ChatBridgeModel";
    private final AsyncStorageModule mAsyncStorageModule;
    /**
     * AsyncStorage key under which report data is kept. It is read by reportOfflineReportData and
     * removed by deleteReportData.
     */
    private final String REPORT_DB_KET = "CorrectMapDataArray";
    public ChatBridgeModel(ReactApplicationContext reactContext) {
        super(reactContext);
        EventBus.getDefault().register(this);
        // Its own AsyncStorageModule instance lets native code read and remove the keys that
        // JavaScript writes through AsyncStorage.
        mAsyncStorageModule = new AsyncStorageModule(reactContext);
        // Reads any stored report data as soon as the module is created, not only after a network
        // change.
        reportOfflineReportData();
    }
    @Override
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this name, so renaming it
        // breaks the JS side.
        return "ChatReactHelper";
    }

    @ReactMethod
    public void getRegion_id_arr(Callback callback) {

    }

    @ReactMethod
    public void getUnid(Callback callback) {
        // Udid is set up with the application context before fetch is called on it.
        Udid.with(getReactApplicationContext());
        // The callback receives the id followed by the number 1.
        callback.invoke(Udid.fetch(), 1);
    }
    @ReactMethod
    public void getAndroidSystemVersion(Callback callback) {
        callback.invoke(Build.VERSION.RELEASE);
    }
    @ReactMethod
    public void jumpToSpeak() {
        EventBus.getDefault().post(new OpenChatWebVIewEvent());
    }

    @ReactMethod
    public void messageNum(int num) {
    }

    @ReactMethod
    public void showChannelList() {
        EventBus.getDefault().post(new ShowChannelListEvent());
    }

    @ReactMethod
    public void getLastMsg(String msgJSON) {//传入最后一条消息的内容
        Gson gson = new Gson();
        // Gson maps the message JSON onto ChatMsgInfo, and the result is posted as it is for
        // subscribers to display.
        ChatMsgInfo info = gson.fromJson(msgJSON, ChatMsgInfo.class);
        EventBus.getDefault().post(new GetLastChatMsgEvent(info));
    }

    @ReactMethod
    public void clickImageItem(String imageURL) {
        OpenChattingImageEvent event = new OpenChattingImageEvent(imageURL);
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void updateChatTipViewTime(String msg_create_at) {
        UpdateChatMsgTimeEvent event = new UpdateChatMsgTimeEvent(msg_create_at);
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void clickLocationItem(String locationString) {

    }

    @ReactMethod
    public void clickLinkItem(String link) {
        OpenChattingWebViewEvent event = new OpenChattingWebViewEvent(link);
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void animationWhenRecieveMsg() {

    }

    @ReactMethod
    public void isNetworkAvailable(Callback callback) {
        // Answers with the strings "YES" or "NO" rather than a boolean, and checks against the
        // current activity instead of the application context.
        callback.invoke(NetworkMonitor.isNetworkAvailable(getCurrentActivity()) ? "YES" : "NO");
    }

    /**
     * With the default thread mode this runs on whichever thread posted the event. An empty or
     * null region id is ignored by getChatHistory.
     */
    @Subscribe
    public void onEvent(GetIMHistoryEvent event) {
        getChatHistory(event.getRegionId());
    }
    /**
     * Delivered on the main thread. Stored report data is re-read only when the network becomes
     * available, not when it is lost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangeEvent event) {
        if (NetworkMonitor.isNetworkAvailable(getReactApplicationContext())) {
            reportOfflineReportData();
        }
    }

    @Subscribe
    public void onEvent(DeleteReportDataEvent event) {
        deleteReportData();
    }

    /**
     * Uses the region id as an AsyncStorage key and posts the stored string in a
     * PosIMHistoryEvent. The value arrives asynchronously in the callback, so the event is not
     * posted from inside this method's own flow.
     */
    private void getChatHistory(final String regionId) {
        if (!TextUtils.isEmpty(regionId)) {
            JavaOnlyArray keys = new JavaOnlyArray();
            keys.pushString(regionId);
            mAsyncStorageModule.multiGet(keys, new Callback() {
                @Override
                public void invoke(Object... args) {
                    // args[1] holds the [key, value] pairs
                    if (args != null && args.length >= 2) {
                        Object ogj = args[1];
                        if (ogj instanceof WritableNativeArray) {
                            WritableNativeArray arr = (WritableNativeArray) ogj;
                            if (arr != null && arr.size() > 0) {
                                if (arr.getType(0).equals(ReadableType.Array)) {
                                    ReadableNativeArray nativeArr = arr.getArray(0);
                                    // Each pair is [key, value], so index 1 is the stored string
                                    // for the single key requested. Example: requesting "12"
                                    // yields args[1] = [["12", json]], and that json is posted.
                                    if (nativeArr != null && nativeArr.size() >= 2) {
                                        String historyjson = nativeArr.getString(1);
                                        EventBus.getDefault().post(new PosIMHistoryEvent(historyjson));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the value stored under REPORT_DB_KET and hands it to parseResportData only when it is
     * non-empty.
     */
    private void reportOfflineReportData() {
        JavaOnlyArray keys = new JavaOnlyArray();
        keys.pushString(REPORT_DB_KET);
        mAsyncStorageModule.multiGet(keys, new Callback() {
            @Override
            public void invoke(Object... args) {
                if (args != null && args.length >= 2) {
                    Object ogj = args[1];
                    if (ogj instanceof WritableNativeArray) {
                        WritableNativeArray arr = (WritableNativeArray) ogj;
                        if (arr != null && arr.size() > 0) {
                            if (arr.getType(0).equals(ReadableType.Array)) {
                                ReadableNativeArray nativeArr = arr.getArray(0);
                                if (nativeArr != null && nativeArr.size() >= 2) {
                                    String data = nativeArr.getString(1);
                                    if(!TextUtils.isEmpty(data)) {
                                        parseResportData(data);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void deleteReportData() {
        JavaOnlyArray keys = new JavaOnlyArray();
        keys.pushString(REPORT_DB_KET);
        // Removes the key. The result callback ignores both success and error.
        mAsyncStorageModule.multiRemove(keys, new Callback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Unregistering before teardown stops EventBus from delivering events to a module whose
        // React context is going away.
        EventBus.getDefault().unregister(this);
        super.onCatalystInstanceDestroy();
    }

    private void parseResportData(String data) {
    }
}
