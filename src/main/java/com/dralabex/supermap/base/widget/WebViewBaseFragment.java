/*
 * Web view fragment that opens selected URL schemes in external apps and leaves every other URL to
 * its parent class. Two static factories build it with an arguments Bundle holding the url, an
 * optional title and, in the newer factory, extra headers and share parameters.
 */
package com.dralabex.supermap.base.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.dralabex.map.webview.WebViewNormalFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewBaseFragment extends WebViewNormalFragment {

	@Override
	public boolean interceptorUrl(WebView view, String url) {
		// URLs with these prefixes always return true, even when there is no context or no app
		// that can open them, so the web view never loads them.
		if (url.startsWith("tantumap://map") || url.startsWith("alipays://")) {
			if (getContext() != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// Checking for a matching activity first means startActivity is only called when
				// some app can open the link.
				if (intent.resolveActivity(getContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			return true;
		}
		return super.interceptorUrl(view, url);
	}


	/**
	 * Only the first title argument is used, and any extra ones are ignored.
	 */
	public static WebViewBaseFragment getFlutterWebView(String url, HashMap<String, String> additionalHeader, ArrayList<Map<String, String>> customShareParams
			, String... title) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putSerializable("additional_header", additionalHeader);
		bundle.putSerializable("flutter_custom_share_param", customShareParams);
		if (title != null && title.length > 0) {
			bundle.putString("title", title[0]);
		}
		WebViewBaseFragment baseFragment = new WebViewBaseFragment();
		baseFragment.setArguments(bundle);
		return baseFragment;
	}

	/**
	 * Builds the same Bundle without the additional headers or share parameters.
	 */
	@Deprecated
	public static WebViewBaseFragment getWebView(String url, String... title) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		if (title != null && title.length > 0) {
			bundle.putString("title", title[0]);
		}
		WebViewBaseFragment baseFragment = new WebViewBaseFragment();
		baseFragment.setArguments(bundle);
		return baseFragment;
	}
}
