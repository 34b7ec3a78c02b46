/*
 * Bridges a Cordova call to a WeChat Pay request and reports the payment result back to the page.
 * execute reads the app's WeChat id from manifest meta-data and registers the plugin on the
 * default EventBus once. For the "wxpayV2" action it turns a JSON string argument into a PayReq
 * and sends it through a lazily created IWXAPI. The result arrives later as an OrderPayEvent on
 * the main thread, and callBackPayStatus answers the stored CallbackContext from Cordova's thread
 * pool. Only the latest call's CallbackContext is kept, so a second call made before the event
 * arrives replaces the first.
 */
package com.dralabex.map.webview.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dralabex.map.webview.event.OrderPayEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayV2Plugin extends BaseCordovaPlugin {

    private CallbackContext callbackContext;

    private Context context;

    private IWXAPI msgApi;
    
    private String weChatId=null;
    public boolean execute(final String action,final CordovaArgs args, CallbackContext callbackContext)
            throws JSONException {

        context = cordova.getActivity();
        this.callbackContext = callbackContext;
        
        try {
			// Reads the "weChatId" string from this app's application meta-data; the value is
			// handed to registerApp before every send.
			weChatId = context.getPackageManager()
			        .getApplicationInfo(context.getPackageName(),
			                PackageManager.GET_META_DATA).metaData.getString("weChatId", null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        // The check stops repeated execute calls from registering twice; onDestroy undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (action.equals("wxpayV2")) {
            String payInfo = args.getString(0);

            // A null or empty argument ends the call with true and no callback, so the page gets
            // no reply.
            if(TextUtils.isEmpty(payInfo)){
                return true;
            }

            JSONObject jsonObject = new JSONObject(payInfo);

            PayReq req = new PayReq();
            // Every key is required: getString throws JSONException when one is missing, which
            // leaves execute before any request is sent.
            req.appId = jsonObject.getString("appid");

            req.nonceStr = jsonObject.getString("noncestr");
            req.packageValue = jsonObject.getString("package");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.timeStamp = jsonObject.getString("timestamp");
            req.sign = jsonObject.getString("sign");

            if (msgApi == null) {
                //微信支付
                msgApi = WXAPIFactory.createWXAPI(context, null);
            }
            // registerApp runs on every send, not only when msgApi is first created.
            msgApi.registerApp(weChatId);
            msgApi.sendReq(req);
            
        }
        // Any action, including an unknown one, is reported as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callBackPayStatus(OrderPayEvent event){
        // Events that are not WeChat payments are ignored.
        if(event.isWechatPay()){

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (callbackContext != null) {
                        //构造返回内容
                        JSONObject returnJson = new JSONObject();
                        try {
                            returnJson.put("state", 0);
                            returnJson.put("message", "");
                            JSONObject dataJson=new JSONObject();
                            dataJson.put("errCode",event.getPaystatus());
                            dataJson.put("errStr",event.getPayData());
                            // data is nested as a JSON string, not an object, so the page must
                            // parse the reply and then parse data again to read errCode and
                            // errStr.
                            returnJson.put("data", dataJson.toString());
                            // The whole reply is serialized and sent as a single success string.
                            callbackContext.success(returnJson.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
