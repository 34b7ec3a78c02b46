/*
 * Answers "getAllTripData" with the string the shared web view helper returns for a page size,
 * page index and country id, sent to the page as the success result.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class TripGetAllTripDataPlugin extends BaseCordovaPlugin {

    private int pageSize;
    private int pageIndex;
    private int countryId;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getAllTripData")) {
            // The fields are replaced only when all three arguments are non-null; otherwise the
            // values from this instance's previous call are reused, or 0 for each before any call.
            if (!args.isNull(0) && !args.isNull(1) && !args.isNull(2)) {
                pageSize = args.getInt(0);
                pageIndex = args.getInt(1);
                countryId = args.getInt(2);
            }
            // 获取所有行程数据
            String dataString = WebViewUtils.getHelper().getAllTripData(pageSize, pageIndex, countryId);
            callbackContext.success(dataString);


            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
