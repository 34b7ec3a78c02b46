/*
 * Handles "appInputCommunityAnswers" by opening an answer input fragment for the question id in
 * the first argument, and sends each submitted comment back to the page through the same callback.
 * The fragment's bundle holds an empty string list, hasLast set to true, the question id and the
 * page URL. If the current web view fragment sits inside a DialogWrapperFragment, the input is
 * added to that dialog. Otherwise it opens as a bottom fragment when the activity is a
 * FragmentActivity.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.map.webview.WebViewNormalFragment;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.map.webview.chat.answerUserQuestion.InputCommunityAnswerFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天输入框
 */

public class InputCommunityAnswerPlugin extends BaseCordovaPlugin {
    /**
     * Set from cordova.getActivity() at the start of every execute call, before the action is
     * checked.
     */
    private Activity context;


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        context = cordova.getActivity();
        if (action.equals("appInputCommunityAnswers")) {
            // While an input fragment is already showing, the call returns true at once, so no
            // second fragment is created and this callback gets no result.
            if(InputCommunityAnswerFragment.isShow){
                return true;
            }
            String questionId = args.getString(0);
            Bundle bundle = new Bundle();
            ArrayList<String> stringArrayList = new ArrayList<>();
            bundle.putStringArrayList("strings", stringArrayList);
            bundle.putBoolean("hasLast", true);
            bundle.putString("questionID", questionId);
            // Default URL, kept only when the current fragment is not a WebViewNormalFragment,
            // which includes the case where it is null.
            String url = ".rentals.example";
            Fragment webviewFragment = getWebviewFragment();
            if(webviewFragment instanceof WebViewNormalFragment){
                url = ((WebViewNormalFragment)webviewFragment).getUrl();
            }
            bundle.putString("url", url);
            InputCommunityAnswerFragment mInputCommentFragment = (InputCommunityAnswerFragment) Fragment.instantiate(context, InputCommunityAnswerFragment.class.getName(), bundle);
            mInputCommentFragment.setSubmitCallback(comment -> {

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("state", 0);
                    jsonObject.put("message", "success");
                    // The comment string must be JSON object text. If parsing fails, the
                    // JSONException is printed and no result is sent to the page.
                    jsonObject.put("data", new JSONObject(comment));
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            if(webviewFragment != null && webviewFragment.getParentFragment() instanceof DialogWrapperFragment){
                DialogWrapperFragment dialogWrapperFragment = (DialogWrapperFragment)webviewFragment.getParentFragment();
                dialogWrapperFragment.addFragment(mInputCommentFragment);
            }else  if (context instanceof FragmentActivity) {
                WebViewUtils.getHelper().openBottomFragment(mInputCommentFragment);
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
