package com.dralabex.map.webview;

import androidx.fragment.app.Fragment;

import com.dralabex.module.common.activity.BaseActivity;

/** A host screen of the app's kind (the shared library's BaseActivity) for the web view pages. */
public class WebViewHostActivity extends BaseActivity {

    @Override
    public int getFragmentContentResId(Fragment fragment) {
        return android.R.id.content;
    }
}
