/*
 * Passes every action unchanged to the base plugin's execute and adds no handling of its own.
 */
package com.dralabex.map.webview.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class TalkDataEventPlugin extends BaseCordovaPlugin {
    /**
     * Event names written as parts that each end in a colon; EVENT_ONPAY, for example, has six
     * parts from onPay to withOrder, and the two add-item names differ only by the itemId part.
     */
    private static final String EVENT_LOGIN = "onLogin:";
    private static final String EVENT_REGISTER = "onRegister:";
    private static final String EVENT_ADD_ITEM_WITH_CATEGORY_1 = "addItemWithCategory:name:unitPrice:amount:";
    private static final String EVENT_ADD_ITEM_WITH_CATEGORY_2 = "addItemWithCategory:itemId:name:unitPrice:amount:";
    private static final String EVENT_ON_PLACE_ORDER = "onPlaceOrder:withOrder:";
    private static final String EVENT_ONPAY = "onPay:withOrderId:withAmount:withCurrencyType:withPayType:withOrder:";
    private static final String EVENT_ORDER_WITH_ORDER_ID = "orderWithOrderId:total:currencyType:";

    private final String TAG = "TalkDataEventPlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, args, callbackContext);
    }

}
