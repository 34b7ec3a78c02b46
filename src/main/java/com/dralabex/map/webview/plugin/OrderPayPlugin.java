/*
 * Connects payment requests from the web page to the Alipay and WeChat SDKs and reports each
 * outcome back to the page. execute reads feature switches and ids from the app's manifest
 * meta-data, subscribes the plugin to the default EventBus, then dispatches by action. The v1
 * actions first ask the server for signed payment parameters, while the v2 actions receive them
 * directly from the page. Failures, cancellations and results are posted as OrderPayEvent, and
 * callBackPayStatus turns each one into a zzcAppMoneyPayCallBack call in the page. For WeChat
 * events the page gets the orderId field instead of the event's own id, so that field must still
 * hold the order being paid.
 */
package com.dralabex.map.webview.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dralabex.account.login.utils.Constants;
import com.dralabex.map.webview.R;
import com.dralabex.map.webview.bean.PayResult;
import com.dralabex.map.webview.event.OrderPayEvent;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.system.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 */

public class OrderPayPlugin extends BaseCordovaPlugin {

    /**
     * Counts Alipay retries made by aliPayV2. Checked against MAX_FIAL_TIMES (2): attempts at 0
     * and 1 retry, and the one at 2 posts a failure, so a failing payment runs up to three times.
     */
    private int mFailTimes = 0;
    private final int MAX_FIAL_TIMES = 2;  // 重试次数

    // 支付状态
    public static final String PAYSTATUS_SUCCESS = "1";
    /**
     * These strings are the status argument given to zzcAppMoneyPayCallBack; WeChat error codes
     * are mapped onto them in callBackPayStatus.
     */
    public static final String PAYSTATUS_CANCEL = "0";
    public static final String PAYSTATUS_FAILURE = "-1";

    /**
     * Set again from the activity on every execute call; checkWXInstall and wxPayV2 use it to
     * create msgApi.
     */
    private Context context;
    /**
     * Created lazily without an app id and then reused; wxPayV2 registers weChatId on it before
     * each request.
     */
    private IWXAPI msgApi;
    /**
     * Shared by the v1 actions and the event callback, and overwritten on each alipay, wxpay or
     * alipayV2 call.
     */
    private String orderId = "";
    /**
     * Used only by the alipay and wxpay actions; alipay falls back to this value when its second
     * argument is null.
     */
    private String channel = "w_deposit_wap";

    /**
     * Read from meta-data on each execute call and passed to registerApp; it stays null when the
     * key is absent.
     */
    private String weChatId = null;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        context = cordova.getActivity();
        String payId = null;
        boolean paySupportV1 = true;
        boolean paySupportV2 = false;
        try{
            // Meta-data is read on every call. If the package lookup fails, the defaults stay in
            // place: no payId, v1 enabled and v2 disabled.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData;
            weChatId = metaData.getString("weChatId",null);
            payId = metaData.getString("payId",null);
            paySupportV1 = metaData.getBoolean("paySupportV1",true);
            paySupportV2 = metaData.getBoolean("paySupportV2",false);

        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // The check is needed because EventBus throws when the same subscriber registers twice.
        // Because registration happens here, no payment events are received before the first call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        switch (action) {
            case "wxpayappcheck":  // 检查微信是否安装
                checkWXInstall();
                break;
            case "alipayV2": //交易、质押支付 v2
                // Returning false makes Cordova report the action to the page as invalid.
                if(!paySupportV2){
                    return false;
                }

                String params = args.getString(0);
                // Cleared so that events from this path carry an empty order id.
                orderId = "";

                try {
                    // aliPayV2 blocks on PayTask.pay and on the verification request. An
                    // IOException from that request is only logged and no event is posted, while a
                    // JSONException propagates out of execute.
                    aliPayV2(params, action, args, callbackContext);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                break;
            case "wxpayV2": //交易、质押支付 v2
                if(!paySupportV2){
                    return false;
                }

                String json =args.getString(0);
                // An empty string does nothing and still returns true. A missing key makes
                // getString throw JSONException out of execute.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject params1 = new JSONObject(json);
                    String appid =         params1.getString("appid");
                    String noncestr =      params1.getString("noncestr");
                    String mpackage =      params1.getString("package");
                    String partnerid =     params1.getString("partnerid");
                    String prepayid =      params1.getString("prepayid");
                    String timestamp =     params1.getString("timestamp");
                    String sign =          params1.getString("sign");
                    wxPayV2(appid,noncestr,mpackage,partnerid,prepayid,timestamp,sign);
                }
                break;
            case "alipayappcheck": // 检查是否支持支付宝支付
                checkAliInstall();
                break;
            case "alipay": // 质押押金用
                if(!paySupportV1){
                    return false;
                }
                // The second argument is optional here; null resets the channel to the default.
                orderId = args.getString(0);
                if (!args.isNull(1)) {
                    channel = args.getString(1);
                } else {
                    channel = "w_deposit_wap";
                }
                // The page gets the order id back at once; the actual payment outcome arrives
                // later through zzcAppMoneyPayCallBack.
                cordova.getThreadPool().execute(() -> {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,orderId);
                    callbackContext.sendPluginResult(pluginResult);
                    callbackContext.success();
                });
                aliPay(channel, orderId, action, args, callbackContext);
                break;
            case "wxpay":  // 质押押金用
                if(!paySupportV1){
                    return false;
                }
                orderId = args.getString(0);
                // Unlike alipay, this action requires the channel argument.
                channel = args.getString(1);
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,orderId);
                        callbackContext.sendPluginResult(pluginResult);
                        callbackContext.success();
                    }
                });
                wxPay(orderId, channel, payId);
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because webView.loadUrl must be called there, while events are
     * posted from OkHttp and worker threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callBackPayStatus(OrderPayEvent event) {
        if (event.isWechatPay()) {
            // WeChat's errCode: 0 paid, -2 cancelled by the user, any other a failure.
            String status = "0".equals(event.getPaystatus()) ? PAYSTATUS_SUCCESS : "-2".equals(event.getPaystatus()) ? PAYSTATUS_CANCEL : PAYSTATUS_FAILURE;
            // Every value is escaped because it is placed inside single-quoted JS literals; status
            // is always one of the three constants.
            webView.loadUrl("javascript:zzcAppMoneyPayCallBack('" + escapeJs(orderId) + "','" + status + "','" + escapeJs(event.getPayData()) + "')");
        } else {
            // Alipay and server-error events already carry a status constant and their own order
            // id, so both pass through unchanged.
            webView.loadUrl("javascript:zzcAppMoneyPayCallBack('" + escapeJs(event.getOrderId()) + "','" + event.getPaystatus() + "','" + escapeJs(event.getPayData()) + "')");
        }
    }

    /**
     * 转义后放入单引号包裹的JS字符串
     */
    private static String escapeJs(String value) {
        // Null becomes the bare word null, which inside the quotes reaches the page as the text
        // 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again. For example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void checkWXInstall() {
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(context, null);
        }

        // When WeChat is installed, this calls the same page function as checkAliInstall.
        // Otherwise only a toast is shown and the page is not called.
        if (msgApi.isWXAppInstalled()) {
            this.cordova.getActivity().runOnUiThread(() -> webView.loadUrl("javascript:zzcAppMoneyPayAliyPayApp()"));
        } else {
            ToastUtil.show(context, R.string.install_wechat_first, Toast.LENGTH_SHORT);
        }
    }

    private void checkAliInstall() {
        // Performs no check and calls the page function every time.
        this.cordova.getActivity().runOnUiThread(() -> webView.loadUrl("javascript:zzcAppMoneyPayAliyPayApp()"));
    }

    /**
     * 调起微信支付(New)
     */
    private void wxPayV2(String appid, String noncestr, String mpackage, String partnerid, String prepayid, String timestamp, String sign) {
        // Copies the server- or page-supplied fields one to one into the WeChat request; the
        // signature covers them, so none may be altered.
        PayReq req = new PayReq();
        req.appId = appid;
        req.nonceStr = noncestr;
        req.packageValue = mpackage;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.timeStamp = timestamp;
        req.sign = sign;

        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(context, null);
        }
        msgApi.registerApp(weChatId);  // 注册APP_ID
        msgApi.registerApp(weChatId);
        // Hands the request to the WeChat app; the result does not come back through this method.
        msgApi.sendReq(req);
    }

    /**
     * 获取微信支付参数(old)
     */
    private void wxPay(String orderId, String channel, String payId) {
        // Posts a form to the server and expects {"status":true,"wx":{...}}. On success it passes
        // the fields to wxPayV2 from the OkHttp callback thread; on a network failure or a false
        // status it posts a failure event.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("channel", channel);
        bodyBuilder.add("order_sn", orderId);
        bodyBuilder.add("pay_id", payId);
        bodyBuilder.add("type", "app");
        bodyBuilder.add("show_goods", "1");
        RequestBody body = bodyBuilder.build();
        String url = Constants.URL_WECHAT_PAY();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttp3Utils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This orderId is the method parameter, not the field.
                EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_FAILURE, "请求微信加密信息失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    // A missing or non-boolean status counts as false.
                    if (responseJson.optBoolean("status")) {
                        JSONObject data = responseJson.getJSONObject("wx");
                        String appId        = data.getString("appid");
                        String rowStr       = data.getString("noncestr");
                        String packageValue = data.getString("package");
                        String partnerid    = data.getString("partnerid");
                        String pid          = data.getString("prepayid");
                        String timeStamp    = data.getString("timestamp");
                        String sign         = data.getString("sign");

                        wxPayV2(appId,rowStr,packageValue,partnerid,pid,timeStamp,sign);
                    } else {
                        EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_FAILURE, "请求微信加密信息失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 支付宝支付（New）
     */
    private void aliPayV2(String orderInfoStr,String action, CordovaArgs args, CallbackContext callbackContext) throws IOException, JSONException {
        // pay blocks until the Alipay flow ends and returns the raw result string that PayResult
        // parses; false turns off the SDK's loading dialog.
        PayTask alipay = new PayTask(cordova.getActivity());
        String result = alipay.pay(orderInfoStr, false);

        PayResult payresult = new PayResult(result);
        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        String resultInfo = payresult.getResultStatus();

        LogUtils.d("OrderPayPlugin","aliPay " + payresult.toString());

        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultInfo, "9000") || TextUtils.equals(resultInfo, "8000")) {
            //  支付成功 , 需要向自己服务器验证结果
            FormBody.Builder param = new FormBody.Builder();
            // Sends the same order string that was given to Alipay back to the server for
            // checking.
            param.add("mode", "1");
            param.add("data", orderInfoStr);
            Request request = new Request.Builder()
                    .url(Constants.URL_CHECK_ALIPAY_RESULT())
                    .post(param.build())
                    .build();
            Response response = null;
            // A synchronous call that blocks the current thread. The event posted after it is
            // SUCCESS, and the server's text field becomes its data.
            response = OkHttp3Utils.getClient().newCall(request).execute();
            // 服务器验证结果
            String callResult = response.body().string();

            JSONObject call = new JSONObject(callResult);
            String text = call.optString("text");
            EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_SUCCESS, text));
        } else if (TextUtils.equals(resultInfo, "6001")) {
            //支付取消
            EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_CANCEL, payresult.getMemo()));
        } else {
            // Retries by calling execute with the original action and arguments. For alipay this
            // fetches a new order string from the server and sends the order-id callback again;
            // for alipayV2 it pays with the same string again.
            if(mFailTimes < MAX_FIAL_TIMES){
                mFailTimes++;
                execute(action, args, callbackContext);
            }else{
                EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_FAILURE, payresult.getMemo()));
            }
        }
    }

    /**
     * 支付宝支付（Old）
     */
    private void aliPay(String channel, String orderId, String action, CordovaArgs args, CallbackContext callbackContext) {
        // The query string is built by concatenation without encoding, so channel and orderId go
        // in exactly as they are. The server is expected to answer
        // {"success":true,"data":orderString}.
        String url = Constants.URL_ALIPAY() + "?pay_id=6&channel=" + channel + "&order_sn=" + orderId;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // aliPayV2 then runs on the OkHttp callback thread, where its blocking calls keep that
        // thread busy until the payment ends.
        OkHttp3Utils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_FAILURE, "App调用后台接口获取签名加密信息加密失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                try {
                    JSONObject responseJson = new JSONObject(responseString);

                    if (responseJson.optBoolean("success")) {
                        String orderInfo = responseJson.optString("data");

                        // 进行alipay操作（New）
                        aliPayV2(orderInfo,action,args,callbackContext);
                    } else {
                        String text = responseJson.optString("text");
                        EventBus.getDefault().post(new OrderPayEvent(orderId, PAYSTATUS_FAILURE, text));
                    }

                } catch (JSONException e) {
                    // Also catches JSONException thrown by aliPayV2's verification step; it is
                    // only logged.
                    e.printStackTrace();
                }
            }
        });
    }
}
