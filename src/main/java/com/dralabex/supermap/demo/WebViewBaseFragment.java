/*
 * Web view fragment that hands two URL schemes to outside apps and builds instances from argument
 * bundles.
 */
package com.dralabex.supermap.demo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dralabex.map.webview.WebViewNormalFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewBaseFragment extends WebViewNormalFragment {

    @Override
    public boolean interceptorUrl(String url) {
        if (url.startsWith("tantumap://map") || url.startsWith("alipays://")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no installed app handles this scheme
            }
            return true;
        } else {
            return super.interceptorUrl(url);
        }
    }

    /**
     * Stores the URL, headers and share list in the arguments; only the first title is kept, so
     * ("A", "B") gives title A, and no title key is written when none is given.
     */
    public static WebViewBaseFragment getFlutterWebView(String url, HashMap<String, String> header, ArrayList<Map<String, String>> shareMap, String... title){
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("additional_header", header);
        bundle.putSerializable("flutter_custom_share_param", shareMap);
        if (title != null && title.length > 0) {
            bundle.putString("title", title[0]);
        }
        WebViewBaseFragment webViewBaseFragment = new WebViewBaseFragment();
        webViewBaseFragment.setArguments(bundle);
        return webViewBaseFragment;
    }

    @Deprecated
    public static WebViewBaseFragment getWebView(String url, String... title){
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (title != null && title.length > 0) {
            bundle.putString("title", title[0]);
        }
        WebViewBaseFragment webViewBaseFragment = new WebViewBaseFragment();
        webViewBaseFragment.setArguments(bundle);
        return webViewBaseFragment;
    }
}
