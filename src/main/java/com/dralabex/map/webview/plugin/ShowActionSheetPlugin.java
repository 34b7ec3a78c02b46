/*
 * Shows a native menu built from the page's arguments and reports which row was chosen. execute
 * stores the items, cancel index, destructive index and title in fields, then showActionSheet
 * builds the MenuDialog from them on the UI thread. The result is the JSON string
 * {"state":0,"message":"","data":index}. A dismissal reports the cancel index. Because state lives
 * in fields, a second call before the first dialog is built overwrites it.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralabex.map.webview.R;
import com.dralabex.map.webview.widget.MenuDialog;
import com.dralabex.module.common.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 显示操作列表菜单
 */

public class ShowActionSheetPlugin extends BaseCordovaPlugin {
    private static final String TAG = ShowActionSheetPlugin.class.getName();

    private Activity mActivity;
    private List<String> mMenuStrs;
    private int mCancelButtonIndex;
    private int mDestructiveButtonIndex;
    private String mTitle;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "showActionSheet")) {
            mActivity = cordova.getActivity();
            try {
                // 参数 0 - 数组型
                // 参数 1 - 数字型 取消选项索引
                // 参数 2 - 数字型 警示选项索引
                // 参数 3 - 字符串型 弹窗标题
                mCancelButtonIndex = args.getInt(1);
                // getInt and getString throw on missing or wrongly typed arguments, and the catch
                // below turns that into an error callback.
                mDestructiveButtonIndex = args.getInt(2);
                mTitle = args.getString(3);
                mMenuStrs = new ArrayList<>();
                JSONArray menuArray = args.getJSONArray(0);
                int arrLength = menuArray.length();
                for (int i = 0; i< arrLength; i++) {
                    Log.i(TAG, "execute: " + menuArray.getString(i));
                    mMenuStrs.add(menuArray.getString(i));
                }
                // The dialog must be built on the UI thread, while the fields read there were set
                // on the calling thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showActionSheet(callbackContext);
                    }
                });
            } catch(Exception e) {
                // Bad arguments show no dialog and report an error callback.
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }

        }
        // Returns true for every action, so unknown actions get no callback and are not handed to
        // the base class.
        return true;
    }

    private void showActionSheet(final CallbackContext callbackContext) {
        MenuDialog menuDialog = new MenuDialog(mActivity);
        // The dialog's own cancel row is hidden; the page's cancel item is one of the menu rows,
        // chosen by index.
        menuDialog.setShowCancel(false);
        if (!TextUtils.isEmpty(mTitle)) {
            menuDialog.setTitle(new MenuDialog.Menu(mTitle,
                    ContextCompat.getColor(mActivity, R.color.textColor_66), 14, false));
        }

        menuDialog.setMenuText(mMenuStrs);

        // The cancel row gets a 15dp top margin only when it is the last item; with three items,
        // index 2 is spaced and index 1 is not.
        if (mCancelButtonIndex == mMenuStrs.size() - 1) {
            MenuDialog.Menu cancel = (MenuDialog.Menu) menuDialog.getMenu().get(mCancelButtonIndex);
            View view = cancel.getView(mActivity);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = SizeUtils.dp2px(mActivity, 15.0F);
            view.setLayoutParams(layoutParams);
        }
        // A destructive index outside the list, such as -1, leaves every row in its normal color.
        if (mDestructiveButtonIndex >= 0 && mDestructiveButtonIndex < mMenuStrs.size()) {
            MenuDialog.Menu menu = (MenuDialog.Menu) menuDialog.getMenu().get(mDestructiveButtonIndex);
            TextView textView = (TextView) menu.getView(mActivity);
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.main_red));
        }
        menuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuDialog menuDialog, int position) {
                // The tapped position is reported as it is, so tapping the cancel row reports the
                // same value as a dismissal.
                callbackSuccess(callbackContext, position);
            }
        });
        menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closing the dialog without a choice reports the page's cancel index, even when
                // that index does not match any row.
                callbackSuccess(callbackContext, mCancelButtonIndex);
            }
        });
        menuDialog.show();
    }

    private void callbackSuccess(CallbackContext callbackContext, int index) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", 0);
            jsonObject.put("message", "");
            jsonObject.put("data", index);
            // The index goes in data as a number, not a string.
            callbackContext.success(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
