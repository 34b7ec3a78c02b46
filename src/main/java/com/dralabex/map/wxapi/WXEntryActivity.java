/*
 * Receives WeChat SDK responses through the Umeng callback activity and routes them by type.
 * Payment responses get no local handling. Mini-program launch responses are posted on the default
 * EventBus. Other responses, except login replies that carry no transaction, are treated as share
 * results: success and cancel send a broadcast at once, and every outcome shows a toast one second
 * later. The base class's onResp then runs for every response.
 */
package com.dralabex.map.wxapi;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.dralabex.map.R;
import com.dralabex.module.common.system.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity {
    /**
     * Broadcast actions sent on share success and cancel; receivers must register these exact
     * strings.
     */
    public static final String SHARE_CALLBACK = "com.share.success";
    public static final String SHARE_CANCEL = "com.share.cancel";

    @Override
    public void onResp(BaseResp resp) {
        // Payment responses skip everything below and reach only super.onResp.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                // The type check above makes this cast match the response class.
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProResp.extMsg;
                // The whole response object is posted, so subscribers must accept
                // WXLaunchMiniProgram.Resp.
                EventBus.getDefault().post(launchMiniProResp);
            } else {
                // A no-argument Handler binds to the Looper of the thread running onResp; the
                // delayed toasts run on that thread.
                final Handler handler = new Handler();
                // 微信登录回调（无 transaction 且类型为 COMMAND_SENDAUTH）不在此处理
                if ((resp.transaction != null) || (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH)) {
                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            // The broadcast goes out immediately, while the toast waits 1000 ms.
                            sendBroadcast(new Intent(SHARE_CALLBACK));
                            //分享成功
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.sharing_success), Toast.LENGTH_LONG);
                                }
                            }, 1000);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            // Cancel also broadcasts; ERR_COMM and the default branch send no
                            // broadcast and only show a toast.
                            sendBroadcast(new Intent(SHARE_CANCEL));
                            //分享取消
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.stop_sharing), Toast.LENGTH_LONG);
                                }
                            }, 1000);
                            break;
                        case BaseResp.ErrCode.ERR_COMM:
                            //分享失败
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.sharing_failed), Toast.LENGTH_LONG);
                                }
                            }, 1000);
                            break;
                        default:
                            //其他错误信息
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.sharing_error), Toast.LENGTH_LONG);
                                }
                            }, 1000);
                            break;
                    }
                }
            }
        }
        // Runs after the local handling for every response type, payment included.
        super.onResp(resp);
    }
}
