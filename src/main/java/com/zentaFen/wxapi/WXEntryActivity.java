/*
 * Receives WeChat open SDK responses through the Umeng callback activity and maps them to
 * app-level effects before passing each one to the superclass. Responses of type 19 are posted as
 * mini-program launch results on the default EventBus. Types 5 and 12 are ignored here. Every
 * other type is treated as a share result, which sends a broadcast for success or cancel and shows
 * a toast one second later.
 */
package com.zentaFen.wxapi;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.supermap.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity {

    /**
     * Broadcast actions sent on share success and on cancel; receivers must register for these
     * exact strings.
     */
    public static final String SHARE_CALLBACK = "com.share.success";//成功回调
    public static final String SHARE_CANCEL = "com.share.cancel";//取消回调
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e("微信回调","type="+baseResp.getType()+"  , errCode="+baseResp.errCode+"  ,  msg="+baseResp.errStr);
        //获取返回类型
        if(baseResp.getType() == 5){
            //不处理
        }else if(baseResp.getType() == 19){
            WXLaunchMiniProgram.Resp launchMiniProgramResp = ((WXLaunchMiniProgram.Resp) baseResp);
            String extraData =launchMiniProgramResp.extMsg;
            // Subscribers on EventBus's default bus receive the Resp object itself; nothing else
            // is done with the launch result here.
            EventBus.getDefault().post(launchMiniProgramResp);
        }else if(baseResp.getType() == 12){
            //不处理
        }else{
            //  分享回调
            Handler mHandler = new Handler();
            // 无 transaction 的授权回调不提示
            if (baseResp.transaction != null || baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The broadcast goes out immediately, while the toast waits 1000 ms.
                        sendBroadcast( new Intent(SHARE_CALLBACK));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.sharing_success), Toast.LENGTH_LONG);
                            }
                        },1000);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        sendBroadcast( new Intent(SHARE_CANCEL));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.stop_sharing), Toast.LENGTH_LONG);
                            }
                        },1000);
                        break;
                    // Communication errors and any unlisted codes only show a toast and send no
                    // broadcast.
                    case BaseResp.ErrCode.ERR_COMM:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.sharing_failed), Toast.LENGTH_LONG);
                            }
                        },1000);
                        break;
                    default:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(WXEntryActivity.this, getResources().getString(R.string.sharing_error), Toast.LENGTH_LONG);
                            }
                        },1000);
                        break;
                }
            }

        }
        // Runs after every branch, so the superclass handles every response type as well.
        super.onResp(baseResp);
    }


}
