/*
 * Receives the result WeChat sends back after a payment. onCreate builds an IWXAPI from the app id
 * in the manifest meta-data "weChatId" and lets it parse the starting intent, and onNewIntent does
 * the same for any later intent. The parsed answer arrives in onResp, which posts pay answers on
 * the default EventBus as OrderPayEvent.wechat, carrying the error code as text and the error
 * string.
 */
package com.dralabex.supermap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dralabex.map.webview.event.OrderPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's pay callback (WeChat starts "<applicationId>.wxapi.WXPayEntryActivity" with the result):
 * hands the result to the pay plugins as a WeChat OrderPayEvent (errCode, errStr).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String weChatId = null;
        try {
            // Missing meta-data, a missing "weChatId" key or a failed lookup all leave weChatId
            // null, and createWXAPI is still called with it.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            weChatId = metaData == null ? null : metaData.getString("weChatId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api = WXAPIFactory.createWXAPI(this, weChatId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(OrderPayEvent.wechat(String.valueOf(resp.errCode), resp.errStr));
        }
        // Finishes after every response, whether it is a pay response or not.
        finish();
    }
}
