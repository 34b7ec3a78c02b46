/*
 * Shows a web page inside a fragment, using a Cordova engine on top of the system WebView, and
 * connects it to native navigation, login, sharing and a top bar. initView and initData read the
 * arguments (url, title, extra headers, share entries, user-agent flag), set up the WebView and
 * the bar, and derive the page flags from markers in the URL; initWebViewClient installs the
 * chrome and web clients; onViewCreated then starts Cordova and loads the url. Each link goes
 * through shouldOverrideUrlLoading, which hands it to the system or another app, opens it as a new
 * page through the helper, or lets this WebView load it. Which of these happens depends on
 * isFinishFlag, isReload and allInsideThis, and loadingFinish resets those flags when progress
 * reaches 100. EventBus events update the right-hand menu, run JavaScript and react to login and
 * logout; the subscription follows onViewCreated, the force-resume and force-pause calls, and
 * onDestroyView.
 */
package com.dralabex.map.webview;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.map.webview.event.ExecuteJSEvent;
import com.dralabex.map.webview.event.RightBarListEvent;
import com.dralabex.map.webview.interfaces.JsInterface;
import com.dralabex.map.webview.interfaces.LoadingFinishInterface;
import com.dralabex.map.webview.utils.CordovaUtils;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.activity.FragmentForceLifecycle;
import com.dralabex.module.common.activity.OnBackPressListener;
import com.dralabex.module.common.file.AssetsUtil;
import com.dralabex.module.common.file.SDCardUtils;
import com.dralabex.module.common.file.StrUtil;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.module.common.utils.AppUtils;
import com.dralabex.module.common.utils.PackageUtil;
import com.dralabex.module.common.utils.ValidateUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewNormalFragment extends ZZCCordovaFragment implements JsInterface, OnBackPressListener, FragmentForceLifecycle, View.OnClickListener {

    /**
     * Share entries passed in the arguments. When the list is non-empty, initData posts a default
     * share-and-home menu and hookRightBarList adds a share entry to the menu. The list is also
     * handed to the menu presenter and copied into the arguments of each new page opened from
     * here.
     */
    public ArrayList<Map<String, String>> flutterShareParam;

    /**
     * Set by onReceivedError and cleared by onPageStarted. While it is true, the end-of-progress
     * handlers leave the progress bar and the WebView as they are, so the error view stays in
     * front.
     */
    private boolean isError = false;

    private final String[] SUFFIX_WHITE_LIST = new String[]{"io", "js", "html", "css", "jpg", "png"
            , "gif", "eot", "svg", "ttf", "woff", "ico"};

    public static final String SHOW_FLUTTER_CUSTOM_SHARE = "show_flutter_custom_share";

    public ImageView mbrowserSetting, backHome, back;
    public TextView mTitle;
    public RelativeLayout titleLayout;
    public ProgressBar progressBar;
    public CordovaWebView cordovaWebview;

    public File photoFile;
    public Uri photoUri;

    public SystemWebView systemWebView;
    /**
     * Becomes true when loadingFinish runs, or 4 seconds after a page starts if the progress bar
     * is still showing. Only while it is true (and isReload is false) does
     * shouldOverrideUrlLoading send ordinary links to new pages; before that, links load in place.
     * The branches that load a link in place reset it to false.
     */
    public boolean isFinishFlag = false, isCancel;
    /**
     * Set by the logout event and cleared by loadingFinish, so links followed during the reload
     * after logout load in place.
     */
    private boolean isReload = false;
    /**
     * While true, goBackInWebView reports that there is no history, and history is cleared when
     * progress reaches 100. loadingFinish sets it back to false.
     */
    private boolean clearHistory = false;

    /**
     * onActivityResult only acts on REQUEST_CODE together with the result code RESULT_LOAD_JS, and
     * then calls the page's return callback.
     */
    public static final int NEW_PAGE_REQUEST_CODE = 1020, REQUEST_CODE = 1010, RESULT_LOAD_JS = 1000;
    public static final int TIMEOUT = 5000;
    public static final int TIME_OUT = 15000;
    public static final String KEY_URL = "url";

    private static final String URL_FEEDBACK = "https://m.carhire.example/app_apis/feedback/feedback.html";

    /**
     * Page flags taken from markers in the URL by initData. allInsideThis keeps every link in this
     * WebView, and the visibility flags control the back button and the top bar.
     */
    public boolean allInsideThis, backVisible, homeVisible, pageRefresh, topBarVisible = true;
    public int pageRefreshNum;
    /**
     * URL of the last finished page, cut at its first '#' or, if there is none, at its first '?'.
     * shouldOverrideUrlLoading compares it with the part of a link before its '#' to decide
     * whether to load the link in place.
     */
    public String finishUrl;
    public boolean isNative = false;

    public static String SP_KEY_CUSTOMS_URL = "SP_KEY_CUSTOMS_URL";

    public static final String ADDITIONAL_HEADER = "additional_header";

    public static final String FLUTTER_CUSTOM_SHARE_PARAM = "flutter_custom_share_param";

    public static final String FLUTTER_USE_DEFAULT_USER_AGENT = "flutter_use_default_user_agent";

    /**
     * When true, each request that is not served as cordova.js is first offered to the protected
     * shouldInterceptRequest hook. That hook returns null here, so by default the request goes to
     * the network.
     */
    private static boolean enableSuperCache = true;

    /**
     * When true, URLs on the mobile host are rewritten to its dev host, both in replaceDomain and
     * for each link followed.
     */
    private static boolean IS_TEST_ENV;

    public RightTopBarPresenter getRightTopBarPresenter() {
        return rightTopBarPresenter;
    }

    public void setRightTopBarPresenter(RightTopBarPresenter rightTopBarPresenter) {
        this.rightTopBarPresenter = rightTopBarPresenter;
    }

    public RightTopBarPresenter rightTopBarPresenter;
    /**
     * Created when the fragment is constructed. It delays the posting of the default menu in
     * initData.
     */
    private Handler mHandler = new Handler();
    private String url;

    public String getRightBarList() {
        return rightBarList;
    }

    /**
     * JSON array of the top-right menu entries, replaced by each RightBarListEvent. It starts as
     * "", which hookRightBarList cannot parse, so with share entries present it returns ""
     * unchanged.
     */
    public String rightBarList = "";

    public void setRightBarList(String rightBarList) {
        this.rightBarList = rightBarList;
    }

    public View getRootView(){
        return rootView;
    }

    public void setRootView(View rootView){
        this.rootView = rootView;
    }

    public SystemWebView getSystemWebView(){
        return systemWebView;
    }


    /**
     * Opens a new page that carries only the URL; headers, share entries and title are not passed
     * on.
     */
    public static void openWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        WebViewUtils.getHelper().openWebView(bundle);
    }

    /**
     * Every link that shouldOverrideUrlLoading sends to a new page goes through this method, so
     * the helper decides how the new page is shown.
     */
    public void go2NewWebView(Bundle data) {
        WebViewUtils.getHelper().openWebView(data);
    }

    /**
     * 给flutter用的，可指定标题
     * @param url
     * @param header
     * @param shareParams
     * @param title 标题，选填
     */
    public static WebViewNormalFragment getFlutterWebView(String url, HashMap<String, String> header, ArrayList<Map<String, String>> shareParams, String... title) {
        // Only the first title is used. The header map and the share list travel as Serializable
        // extras, and initData casts them back to HashMap and ArrayList.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putSerializable(ADDITIONAL_HEADER, header);
        bundle.putSerializable(FLUTTER_CUSTOM_SHARE_PARAM, shareParams);
        if (title != null && title.length > 0){
            bundle.putString("title", title[0]);
        }
        WebViewNormalFragment webViewNormalFragment = new WebViewNormalFragment();
        webViewNormalFragment.setArguments(bundle);
        return webViewNormalFragment;
    }

    @Deprecated
    public static WebViewNormalFragment getWebView(Context context, String url, String... titles) {
        // Builds the same arguments as getFlutterWebView, but without headers or share entries.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        if (titles != null && titles.length > 0) {
            bundle.putString("title", titles[0]);
        }
        WebViewNormalFragment fragment = new WebViewNormalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Text of cordova.js. loadCorvodaJs fills it on the IO thread and loadNativejs reads it on the
     * UI thread after that.
     */
    String cordovaJs = null;

    private WebViewFragmentCallback mWebViewFragmentCallback;
    public HashMap<String, String> additionalHeader;


    public String getTitle() {
        return customTitle;
    }

    /**
     * When it is not empty, it replaces every title reported by the page in onReceivedTitle, and
     * it is passed on to new pages.
     */
    private String customTitle = null;

    public interface WebViewFragmentCallback {
        void onResult();
    }

    /**
     * Set to true when a page starts and to false when the page finishes or fails.
     */
    public boolean mIsTimeout = true;


    public boolean mFirstTimeAndReload = false;
    /**
     * Read from the arguments in initView. When true, the helper's user agent is not applied and
     * the WebView keeps its default one. It is forwarded to new pages.
     */
    public boolean flutterUseDefaultUserAgent = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Kept across onCreateView calls so that the same view, with its WebView, is returned again.
     * onDestroyView clears it.
     */
    protected View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        if (rootView != null) {
            return rootView;
        } else {
            // Inflated without a parent; the fragment framework attaches the returned view.
            rootView = inflater.inflate(R.layout.activity_webivew_normal, null);
            return rootView;
        }
    }
    /**
     * Set once the WebView has been set up. Because onCreateView can return a view it kept, this
     * flag stops a second set-up and a second EventBus registration on the same view.
     */
    private boolean isViewCreated = false;
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {

        if (isViewCreated){
            return;
        }
        super.onViewCreated(root, savedInstanceState);
        // The order matters. initView finds the views and reads the url; initData then sets the
        // visibility of the back button and title bar found in initView, and may rewrite the url;
        // initWebViewClient creates cordovaWebview, which the next lines use.
        initView();
        initData();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mActivity);
        initWebViewClient();
        // The plugin entries and preferences come from the Cordova config.xml that ConfigXmlParser
        // read from the activity.
        cordovaWebview.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        cordovaWebview.loadUrl(url);
        isViewCreated = true;
        // The subscription starts here, after set-up, so events never reach a fragment whose
        // WebView is missing. onForceResume, called from onResume, checks isRegistered and does
        // not register again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A normal resume goes through the same path as a forced resume, so the page is told it is
        // visible in both cases.
        onForceResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cordovaWebview != null) {
            // 通知h5本页面处于后台
            String js = "javascript:"+"window.EXEC_JS_API && window.EXEC_JS_API('visibilitychange', '" + "{\"hidden\":true}";
            cordovaWebview.loadUrl(js + "');");
        }
    }

    @Override
    public void onForceResume() {
        // Registration is paired with onForcePause, so EventBus events only arrive between a
        // forced resume and a forced pause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (cordovaWebview != null){
            // 通知h5本页面处于前台
            String js = "javascript:"+"window.EXEC_JS_API && window.EXEC_JS_API('visibilitychange', '" +"{\"hidden\":false}";
            cordovaWebview.loadUrl(js + "');");
        }
    }

    @Override
    public void onForcePause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles the top-bar buttons. Back first tries the WebView history and only then leaves the
     * activity. The menu button creates its presenter once; later clicks only pass it the current
     * entries. Each time, the share entries and the entries after hookRightBarList are given to it
     * before it is shown under the button.
     */
    public void allOnlick(View vew) {
        int i = vew.getId();
        if (i == R.id.back) {
            if (goBackInWebView()) {
                return;
            } else {
                mActivity.onBackPressed();
            }
        } else if (i == R.id.back_home) {
            WebViewUtils.getHelper().gotoHomePage();
        } else if (i == R.id.title) {
        } else if (i == R.id.mbrowser_setting) {
            if (rightTopBarPresenter == null) {
                // The anonymous subclass opens an entry's default URL as a new page after the base
                // handling.
                rightTopBarPresenter = new RightTopBarPresenter(mActivity, hookRightBarList(rightBarList)) {
                    @Override
                    public void onDefaultClick(String url) {
                        super.onDefaultClick(url);
                        WebViewNormalFragment.openWebView(url);
                    }
                };
            } else {
                rightTopBarPresenter.setEnterDrivingClubInfos(hookRightBarList(rightBarList));
            }
            rightTopBarPresenter.setFlutterShareInterceptor(flutterShareParam);
            rightTopBarPresenter.show(mbrowserSetting);
        }
    }

    /**
     * Adds a share entry when there are share entries and the list has none yet. For
     * [{"title":..,"type":"home"}] the result has the home entry followed by
     * {"title":..,"type":"share"}. The check is a plain substring match on "type":"share" with no
     * spaces, which is the form JSONArray.toString writes. If parsing fails, the input is returned
     * unchanged.
     */
    private String hookRightBarList(String rightBarList) {
        if (flutterShareParam == null || flutterShareParam.isEmpty() || rightBarList.contains("\"type\":\"share\"")) {
            return rightBarList;
        }
        try {
            JSONArray array = new JSONArray(rightBarList);
            JSONObject shareObj = new JSONObject();
            shareObj.put("title","分享");
            shareObj.put("type","share");
            array.put(shareObj);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return rightBarList;
        }
    }

    public boolean goBackInWebView() {

        // When clearHistory is set, the history is treated as empty, so the caller leaves the page
        // instead of going back.
        if (!clearHistory && systemWebView != null && systemWebView.canGoBack()) {
            // Hides the error view so that the previous page is not covered by it.
            shouldHideError404();
            systemWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {

        // Cordova is torn down before the WebView itself is destroyed.
        if (cordovaWebview != null){
            cordovaWebview.handleDestroy();
        }
        if (ValidateUtils.isValid(systemWebView)) {
            systemWebView.removeAllViews();
            systemWebView.destroy();
        }
        // The callback is told once and then dropped, so it cannot run again.
        if (mWebViewFragmentCallback != null) {
            mWebViewFragmentCallback.onResult();
        }
        mWebViewFragmentCallback = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Clearing these makes the next onCreateView inflate a new view and lets a later
        // onViewCreated set everything up again. The error view belonged to the old root, so it is
        // cleared too.
        rootView = null;
        webView404 = null;
        isViewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the share SDK first, whatever their request code.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_LOAD_JS) {
                String js = "javascript:"+"window.zzcwebviewbackjs && window.zzcwebviewbackjs()";
                cordovaWebview.loadUrl(js);
            }
        }
    }

    /**
     * Reads the arguments and takes flags from markers in the lower-cased URL. For example, a URL
     * containing noGoBackBtn and hideTopBar gives backVisible false and topBarVisible false. If
     * there are no arguments, the flags keep their field defaults: backVisible is false, so the
     * back button is hidden, and topBarVisible is true.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("isNative")) {
                isNative = true;
            } else {
                isNative = false;
            }
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                customTitle = bundle.getString("title");
            }
            url = bundle.getString(KEY_URL);
            additionalHeader = (HashMap<String, String>) bundle.getSerializable(ADDITIONAL_HEADER);
            flutterShareParam = (ArrayList<Map<String, String>>) bundle.getSerializable(FLUTTER_CUSTOM_SHARE_PARAM);
            if (flutterShareParam != null && !flutterShareParam.isEmpty()) {
                // Posted 2 seconds later, after onViewCreated has registered this fragment. Every
                // registered subscriber receives the event, and in this fragment setRightBarList
                // then shows the menu button, because the array has two entries.
                mHandler.postDelayed(() -> {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject shareObj = new JSONObject();
                        shareObj.put("title","分享");
                        shareObj.put("type","share");
                        JSONObject homeObj = new JSONObject();
                        homeObj.put("title","首页");
                        homeObj.put("type","home");

                        jsonArray.put(shareObj);
                        jsonArray.put(homeObj);

                        RightBarListEvent rightBarListEvent = new RightBarListEvent(jsonArray.toString());
                        EventBus.getDefault().post(rightBarListEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, 2000);
            }

            if (!TextUtils.isEmpty(url)) {
                String urlLower = url.toLowerCase();
                if (urlLower.contains("wholepageselfopen")) {
                    allInsideThis = true;
                } else {
                    allInsideThis = false;
                }

                if (urlLower.contains("nogobackbtn")) {
                    backVisible = false;
                } else {
                    backVisible = true;
                }

                if (urlLower.contains("nogohomebtn")) {
                    homeVisible = false;
                } else {
                    homeVisible = true;
                }

                if (urlLower.contains("pageappearrefresh")) {
                    pageRefresh = true;
                } else {
                    pageRefresh = false;
                }

                if (urlLower.contains("topbar_remove") || urlLower.contains("topbar_hidden") || urlLower.contains("hidetopbar")) {
                    topBarVisible = false;
                } else {
                    topBarVisible = true;
                }

                // Called after the flags are set, so the flags come from the URL as passed in, not
                // the rewritten one.
                replaceDomain();

            } else {
                // An empty or missing URL falls back to a blank page.
                url = "about:blank";
            }
            pageRefreshNum = 0;
        }
        if (backVisible) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.INVISIBLE);
        }
        if (topBarVisible) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

    }

    public void hideTopBar() {
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * replace the mobile site host with the custom url
     */
    private void replaceDomain() {
        String customsUrl = AppSp.getString(SP_KEY_CUSTOMS_URL, "");
        if (!TextUtils.isEmpty(customsUrl)) {
            try {
                URL u = new URL(url);
                String host = u.getHost();
                if (TextUtils.equals(host, "m.carhire.example") || TextUtils.equals(host, "m-dev.carhire.example")) {
                    url = customsUrl + u.getFile() + (u.getRef() != null ? "#" + u.getRef() : "");
                }
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, "MalformedURLException:", e);
            }
        } else {
            // The test-environment rewrite only runs when no custom base is stored.
            if (IS_TEST_ENV) {
                //线下环境，使用m-dev地址
                if (url.startsWith("http://m.carhire")) {
                    url = url.replace("http://m", "http://m-dev");
                } else if (url.startsWith("https://m.carhire")) {
                    url = url.replace("https://m", "https://m-dev");
                }
            }
        }
    }

    private void initWebViewClient() {

        // The same engine object is shared by the chrome client, the web client and the
        // CordovaWebViewImpl created at the end. Extra headers go to the engine.
        SystemWebViewEngineExt engineExt = new SystemWebViewEngineExt(systemWebView, additionalHeader);
        systemWebView.setWebChromeClient(new SystemWebChromeClient(engineExt) {

            /**
             * 网页请求打开新窗口时，用新的webview页面打开
             */
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView is never shown. It only catches the first navigation of the
                // popup and passes that URL to openWebView, so pages opened in a new window become
                // new native pages.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        WebView.HitTestResult result = view.getHitTestResult();
                        int type = result.getType();
                        if (url == null || url.length() == 0 || result == null || type == WebView.HitTestResult.UNKNOWN_TYPE)
                            return super.shouldOverrideUrlLoading(view, url);
                        WebViewNormalFragment.openWebView(url);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                // Sending resultMsg hands newWebView to the WebView that asked for the window;
                // returning true tells it that the window was created.
                resultMsg.sendToTarget();
                return true;
            }

            /**
             * 进度 100 时处理加载完成
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100% the history is cleared if requested, the keyboard may be shown, and
                // loadingFinish resets the flags and injects cordova.js. 200 ms later the progress
                // bar is hidden and the WebView is shown, unless an error happened or the fragment
                // is no longer added.
                if (newProgress == 100) {
                    Log.e("WebViewBaseFragment", "onProgressChange => 100%");

                    if (clearHistory) {//清除历史加载记录
                        if (view != null && view.canGoBack()) {
                            view.clearHistory();
                        }
                    }
                    //按需弹出软键盘
                    String pageUrl = view != null && view.getUrl() != null ? view.getUrl() : url;
                    showkeyBoard(view, pageUrl);
                    onLoadFinished();
                    loadingFinish(pageUrl);

                    UiThread.runLater(() -> {
                        if (!isError && isAdded()){
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // The message is read as HTML, so markup in it becomes formatted text in the
                // dialog.
                Spanned spanned = Html.fromHtml(message);
                // Returning true means this code owns result. Each path ends in confirm or cancel,
                // so the page's script is released even when no dialog is shown because the
                // fragment is hidden or the message fails the check.
                if (isVisible() && ValidateUtils.isValidJsAlerMsg(message)) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage((spanned))
                            .setPositiveButton(R.string.ok,
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnCancelListener(dialog -> result.cancel())
                            .create()
                            .show();
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Spanned spanned = Html.fromHtml(message);
                // OK maps to true in the page's confirm() and Cancel or back maps to false. When
                // the fragment is not visible, the answer is false.
                if (isVisible()) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage(spanned)
                            .setPositiveButton(R.string.ok,
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    (dialog, which) -> {
                                        result.cancel();
                                        dialog.dismiss();
                                    })
                            .setOnCancelListener(dialog -> result.cancel())
                            .create()
                            .show();
                } else {
                    result.cancel();
                }
                return true;
            }

            // Empty hook, called before loadingFinish when progress reaches 100.
            public void onLoadFinished() {
            }

            /**
             * 获取标题
             */
            @Override
            public void onReceivedTitle(WebView webview, String sTitle) {
                Log.v(TAG, "onReceivedTitle:" + sTitle);
                // Titles equal to the literal "{title}" are ignored. A non-empty customTitle
                // always replaces the page's own title.
                if (mTitle != null && !TextUtils.equals(sTitle, "{title}")) {
                    if (!TextUtils.isEmpty(customTitle)) {
                        mTitle.setText(customTitle);
                    }else {
                        mTitle.setText(sTitle);
                    }

                }

            }
        });

        systemWebView.setWebViewClient(new MCordovaWebViewClient(mActivity, engineExt) {

            @Override
            public void onLoadResource(WebView view, String url) {

                // Logs each resource and then passes it to the public onLoadResources hook.
                Log.i(TAG, "onLoadResource: " + url);
                super.onLoadResource(view, url);
                onLoadResources(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.i(TAG, "WebResourceRequest: " + request.getUrl());
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             * 拦截地址
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, "shouldOverrideUrlLoading: " + url);

                WebView.HitTestResult result = view.getHitTestResult();
                result.getType();
                // An empty URL is left to the default handling. The checks after this run in
                // order: test-host rewrite, same-URL, login, app-store and app schemes, and
                // finally the generic routing.
                if (url == null || url.length() == 0 || result == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (IS_TEST_ENV) {
                    //线下环境，使用m-dev地址
                    if (url.startsWith("http://m.carhire")) {
                        url = url.replace("http://m.", "http://m-dev.");
                    } else if (url.startsWith("https://m.carhire")) {
                        url = url.replace("https://m.", "https://m-dev.");
                    }
                }
                //与当前页面地址相同，交给默认处理
                if (cordovaWebview != null && TextUtils.equals(cordovaWebview.getUrl(), url)) {
                    isFinishFlag = false;
                    return super.shouldOverrideUrlLoading(view, url);
                }

                //拦截登录地址
                if (interceptorUrl(view, url)) {
                    return true;
                }

                //如果是腾讯应用宝安装市场链接，直接跳转到应用宝
                else if (url.startsWith("tmast://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                //如果是原生市场链接，直接跳转到原生市场
                else if (url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    // A market link is only opened, and this page closed, when some activity can
                    // handle it; otherwise it falls through to the generic routing below.
                    if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                        startActivity(intent);
                        WebViewUtils.getHelper().closeFragment(WebViewNormalFragment.this);
                        return true;
                    }
                } else if (url.startsWith("app://zzc.zentaFenAndroid") || url.startsWith("zentafen://")) {
                    //如果装有对应应用，将打开交给它处理
                    if (PackageUtil.isInstallZentaFen(mActivity)) {
                        Uri data = Uri.parse(url);
                        PackageUtil.startActivity(mActivity, "com.zentaFen", data);
                        return true;
                    }
                }
                //如果装有对应应用，将打开交给它处理
                else if (url.startsWith("tantutravel://")) {
                    if (PackageUtil.isInstallDralabexTravel(mActivity)) {
                        Uri data = Uri.parse(url);
                        PackageUtil.startActivity(mActivity, "com.dralabex.travel.android", data);
                        return true;
                    }
                }
                //跳转到微信
                else if (url.startsWith("weixin://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                //跳转到Map FLutter
                else if (url.startsWith("tantumap://") && url.contains("flutter=")) {
                    Map<String, Object> map = new HashMap<>(1);
                    map.put("url", url);
                    WebViewUtils.getHelper().sendPluginIntent("push", true, "webpage", map, null);
                    return true;
                }

                //tel 链接调用系统拨号
                if ((!isReload && isFinishFlag)
                        && !url.equals("about:blank")
                        && !url.startsWith("javascript:")) {

                    if (url.startsWith("tel")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    StringBuilder stringBuilder = new StringBuilder();
                    String tempUrl = url.toLowerCase();
                    // Normalises the _online marker. For a link ending in ?a=1&_online=0 the
                    // marker is removed, leaving ?a=1; as it has a '?' and does not end in '&', an
                    // '&' is added, and then _online=1 or _online=0 is written according to the
                    // current network state. A link with no '?' gets "?_online=…".
                    if (url.contains("&_online=0")) {
                        stringBuilder.append(url.replace("&_online=0", ""));

                    } else if (tempUrl.contains("&_online=1")) {
                        stringBuilder.append(url.replace("&_online=1", ""));
                    } else if (tempUrl.contains("?_online=1")) {
                        stringBuilder.append(url.replace("?_online=1", ""));
                    } else if (tempUrl.contains("?_online=0")) {
                        stringBuilder.append(url.replace("?_online=0", ""));
                    } else {
                        stringBuilder.append(url);
                    }

                    // tempUrl is taken before the _online marker is added. The marker checks below
                    // read it, while the Bundles carry the full url.
                    tempUrl = stringBuilder.toString().toLowerCase();

                    if (tempUrl.contains("?")) {
                        if (!tempUrl.endsWith("&"))
                            stringBuilder.append("&");
                    } else {
                        stringBuilder.append("?");
                    }

                    Bundle data = null;
                    url = stringBuilder.toString();
                    if (NetworkMonitor.isNetworkAvailable(LibCommonCtx.getInstanceApp())) {
                        url = url + "_online=1";
                    } else {
                        url = url + "_online=0";
                    }
                    // Pages marked appopenpage open as a new page that carries only the URL.
                    if (tempUrl.contains("appopenpage")) {
                        data = new Bundle();
                        data.putString(KEY_URL, url);
                        go2NewWebView(data);
                        return true;
                    }

                    //如果要本页面打开，就返回
                    if (allInsideThis) {
                        isFinishFlag = false;
                        return false;
                    }
                    //如果是浏览器，则手动跳转
                    if (tempUrl.contains("#")) {
                        String tempStr = url.substring(0, url
                                .indexOf("#"));
                        if (tempStr.equals(finishUrl)) {
                            isFinishFlag = false;
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            data = new Bundle();
                            data.putString(KEY_URL, url);
                            go2NewWebView(data);
                            return true;
                        }
                    } else {
                        tempUrl.contains("nowebviewslide");
                        tempUrl.contains("webviewsliderefresh");

                        // selfopenpage links load in this WebView, and a nogobackbtn marker also
                        // hides the back button.
                        if (tempUrl.contains("selfopenpage")) {
                            isFinishFlag = false;
                            if (tempUrl.contains("nogobackbtn")) {
                                back.setVisibility(View.INVISIBLE);
                            }
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        // All other links open a new page that inherits the headers, share
                        // entries, user-agent flag and title.
                        data = new Bundle();
                        data.putString(KEY_URL, url);
                        data.putSerializable(ADDITIONAL_HEADER, additionalHeader);
                        data.putSerializable(FLUTTER_CUSTOM_SHARE_PARAM,flutterShareParam);
                        data.putBoolean(FLUTTER_USE_DEFAULT_USER_AGENT, flutterUseDefaultUserAgent);
                        data.putString("title", customTitle);
                        go2NewWebView(data);
                        return true;
                    }
                } else {
                    // Before the page finishes, or during the reload after logout, links load in
                    // place; a nogobackbtn marker still hides the back button.
                    if (url.toLowerCase().contains("nogobackbtn")) {
                        back.setVisibility(View.INVISIBLE);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            /**
             * 开始拦截网页进度条开始显示
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 访问webView对应的url路径
                Log.e("WebViewBaseFragment", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                // isError is cleared for every start, including blank and javascript: URLs; the
                // other flags are only reset for real pages.
                isError = false;
                if (TextUtils.isEmpty(url) || url.equals("about:blank")
                        || url.startsWith("javascript:"))
                    return;
                if (url.indexOf("?") != -1) {
                    url.substring(0, url.indexOf("?"));
                }
                isCancel = false;
                mIsTimeout = true;

                // Fallback for pages that never reach 100%: after 4 seconds a progress bar that is
                // still showing is hidden and isFinishFlag is set, so link routing works anyway.
                UiThread.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                            isFinishFlag = true;
                        }
                    }
                }, 4000);


            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // isError keeps the 200 ms handler in onProgressChanged and loadNativejs from
                // hiding the progress bar or showing the WebView again, so the error view stays in
                // front.
                isCancel = true;
                mIsTimeout = false;
                isError = true;

                setVisibleWebError404(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            // The rewritten URL is only used to decide whether to inject cordova.js; the request
            // itself is fetched with its original URL. Each rule starts from url, not target, so
            // when several match only the last one counts.
            String convertStreetViewUrl(String url) {
                //使用google-proxy加载谷歌地图资源
                String target = url;
                if (url.contains("maps.googleapis.com/maps/api/")) {
                    target = url.replace("maps.googleapis.com", "google-proxy.mapco.example\nhttps://maps.googleapis.com/maps/api/js/ViewportInfoService.GetViewportInfo?1m6&1m2&1dNaN&2dNaN&2m2&1dNaN&2dNaN&2u18&4szh-CN&5e0&6sm%40410000000&7b0&8e0&callback=_xdc_._imvpc2&token=104029");
                }
                if (url.contains("www.googleapis.com/geolocation/")) {
                    target = url.replace("www.googleapis.com", "google-proxy.mapco.example");
                }
                if (url.contains("mt0.google.cn/vt/")) {
                    target = url.replace("mt0.google.cn", "google-proxy.mapco.example");
                }
                return target;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                /* 注入cordova.js */
                if (CordovaUtils.canInjectToCordovaJs(getContext(),convertStreetViewUrl(url))) {
                    LogUtils.e(TAG, "注入cordova.js  " +url);
                    WebResourceResponse resourceResponse = null;
                    try {
                        LogUtils.d("shouldInterceptRequest", "cordova.js --> " + url);
                        resourceResponse = CordovaUtils.injectToCordovaJs(getContext());
                        if (resourceResponse != null) {
                            hasLoadCordovaJs = true;
                            // setResponseHeaders only exists from API 21; on older versions the
                            // response is served without the extra header.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Map<String, String> responseHeaders = new ArrayMap<>();
                                //解决访问资源跨域问题
                                responseHeaders.put("Access-Control-Allow-Origin", "*");
                                resourceResponse.setResponseHeaders(responseHeaders);
                            }
                            return resourceResponse;
                        }
                    } catch (IOException e) {
                        LogUtils.e(TAG, "IOException : ",e);
                    }
                    hasLoadCordovaJs = false;
                }

                if (enableSuperCache) {
                    WebResourceResponse cacheHookResponse = WebViewNormalFragment.this.shouldInterceptRequest(view, url);
                    if (cacheHookResponse != null) {
                        return cacheHookResponse;
                    }
                }
                // The base class decides for requests that neither the injection nor the hook
                // served.
                return super.shouldInterceptRequest(view, url);
            }

            // The empty override does not call the base class; finishing is handled when progress
            // reaches 100.
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Created last so that it wraps the engine whose clients were just installed;
        // onViewCreated calls init on it right after this method.
        cordovaWebview = new CordovaWebViewImpl(engineExt);
    }

    /**
     * Called when progress reaches 100. It releases link routing (isFinishFlag true, isReload
     * false) and stores finishUrl. For a page ending in /a.html?x=1#t, finishUrl is /a.html?x=1,
     * and for /a.html?x=1 it is /a.html. After that it injects cordova.js and notifies the
     * listener. A null URL changes nothing.
     */
    public void loadingFinish(String url) {
        if (url == null)
            return;
        clearHistory = false;
        isCancel = true;
        isFinishFlag = true;
        mIsTimeout = false;

        if (url.contains("#")) {
            finishUrl = url.substring(0, url.indexOf("#"));
        } else if (url.contains("?")) {
            finishUrl = url.substring(0, url.indexOf("?"));
        } else {
            finishUrl = url;
        }
        isReload = false;
        loadNativejs();
        if (loadingFinishInterface != null) {
            loadingFinishInterface.onFinish();
        }
    }

    private void showkeyBoard(WebView view, String url) {
        // 激活软键盘
        if (null != url && url.length() > 0) {
            // demo_tripid_activated 对应trip.id
            String demo_tripid_activated = "page=search-attraction#trip_id=";
            // Focus and the keyboard are only requested for URLs that contain this marker.
            if (url.contains(demo_tripid_activated)) {
                view.requestFocusFromTouch();
                KeyboardUtil.showKeyboard(view);
            }
        }
    }

    private boolean isCacheRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastPathSegment)) {
            return false;
        }

        String[] paths = lastPathSegment.split("\\.");
        String suffix = paths[paths.length - 1];
        LogUtils.e(TAG, "isCacheRequest url :" + url);
        LogUtils.e(TAG, "isCacheRequest lastPathSegment : " + lastPathSegment);
        LogUtils.e(TAG, "isCacheRequest suffix : " + suffix);

        boolean isSupportedScheme = false;
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
            isSupportedScheme = true;
        }

        boolean inWhiteList = TextUtils.equals(suffix, "pbf");

        //http and https whitelist
        return isSupportedScheme && inWhiteList;
    }

    /**
     * Error view, inflated from its ViewStub the first time it is needed. A ViewStub can only be
     * inflated once, so the result is kept until onDestroyView.
     */
    private View webView404 = null;

    //show or hide 404 webError
    private void setVisibleWebError404(int i) {

        if (webView404 == null && rootView != null) {
            // Both buttons of the error view are handled in onClick.
            webView404 = ((ViewStub) rootView.findViewById(R.id.webview_404)).inflate();
            webView404.findViewById(R.id.webview_reload_btn).setOnClickListener(this);
            webView404.findViewById(R.id.webview_back_btn).setOnClickListener(this);
        }
        if (webView404 != null)
            webView404.setVisibility(i);
    }

    private void shouldHideError404() {
        if (webView404 != null)
            webView404.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the script off the main thread, because it may come from preferences or assets, and
     * then runs it in the page on the UI thread. It also hides the progress bar unless an error
     * view is showing.
     */
    public void loadNativejs() {
        IOThread.post(() -> {
            loadCorvodaJs();
            UiThread.run(() -> {
                if (cordovaWebview != null && !TextUtils.isEmpty(cordovaJs)) {
                    cordovaWebview.loadUrl("javascript:" + cordovaJs);
                }
                if (progressBar != null && !isError){
                    progressBar.setVisibility(View.GONE);
                }

            });
        });
    }

    public void initView() {
        // The url is read here because initView runs before initData, and the cache and user-agent
        // choices below need it.
        url = getArguments() != null ? getArguments().getString(KEY_URL) : null;
        systemWebView = (SystemWebView) rootView.findViewById(R.id.cordovaWebview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        back = (ImageView) rootView.findViewById(R.id.back);
        backHome = (ImageView) rootView.findViewById(R.id.back_home);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        mbrowserSetting = (ImageView) rootView.findViewById(R.id.mbrowser_setting);

        back.setOnClickListener(this::allOnlick);
        backHome.setOnClickListener(this::allOnlick);
        mTitle.setOnClickListener(this::allOnlick);
        mbrowserSetting.setOnClickListener(this::allOnlick);
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setSupportZoom(true);
        // 禁用系统缩放
        systemWebView.getSettings().setTextZoom(100);
        systemWebView.getSettings().setSupportMultipleWindows(true);
        systemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //目前只在用户反馈页或开启缓存开关时使用缓存
        if (AppSp.getBoolean("WEB_CACHE", false) || (!TextUtils.isEmpty(url) && url.contains(URL_FEEDBACK))) {
            systemWebView.getSettings().setAppCacheEnabled(true);
            systemWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            systemWebView.getSettings().setAppCacheEnabled(false);
            systemWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // 设置编码
        systemWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Pages on that host get the helper's custom user agent and ignore the default-agent flag.
        // Other pages get the helper's normal agent unless the arguments ask for the WebView's
        // default.
        if (!TextUtils.isEmpty(url) && url.contains("carhire.kf5.example")) {
            systemWebView.getSettings().setUserAgentString(WebViewUtils.getHelper()
                    .getCustomUserAgent());
        } else {
            Bundle bundle = getArguments();
            if (bundle != null){
                flutterUseDefaultUserAgent = bundle.getBoolean(FLUTTER_USE_DEFAULT_USER_AGENT,false);
            }

            if (!flutterUseDefaultUserAgent)
                systemWebView.getSettings().setUserAgentString(WebViewUtils.getHelper()
                        .getUserAgent());
        }
        systemWebView.getSettings().setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed HTTP content is allowed in compatibility mode and third-party
            // cookies are accepted.
            systemWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(systemWebView, true);
        }

        //滚动条一直显示
        systemWebView.setVerticalScrollBarEnabled(true);
        systemWebView.setScrollbarFadingEnabled(false);
        systemWebView.setVerticalFadingEdgeEnabled(false);
        systemWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Exposes this fragment's @JavascriptInterface methods (saveOrderPicture,
        // setMBrowserTitle, CustomServicePhone) to the page's JavaScript under this name.
        systemWebView.addJavascriptInterface(this, "zentafen");


        systemWebView.setDownloadListener(new WebViewDownLoadListener(mActivity));

        // A long press on the title copies the current page URL to the clipboard.
        mTitle.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cmb.setText(systemWebView.getUrl());
                ToastUtil.show(mActivity, R.string.copied, Toast.LENGTH_SHORT);
                return true;
            }
        });

    }

    /**
     * Caches cordova.js in the default preferences, tied to the app version code. For example, if
     * the stored version is 41 and the app is now 42, the asset www/cordova.js is read again and
     * the cache is overwritten. An empty asset is not cached, and null is returned; a missing
     * activity returns "".
     */
    private String loadCorvodaJs() {
        if (mActivity == null) {
            return "";
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = preferences.edit();
        int appVersionCode = AppUtils.getCurrentVersionCode(mActivity);
        if (preferences.getBoolean("cordovaExist", false)
                && preferences.getInt("appVersionCode", -1) == appVersionCode) {
            cordovaJs = preferences.getString("cordovaJs", null);
            LogUtils.v("cordovaJs", "true");
            LogUtils.v("cordovaJs", cordovaJs);
        } else {
            LogUtils.v("cordovaJs", "false");
            cordovaJs = AssetsUtil.getAssets2Str("www/cordova.js");
            if (TextUtils.isEmpty(cordovaJs)) {
                return null;
            }
            editor.putBoolean("cordovaExist", true);
            editor.putString("cordovaJs", cordovaJs);
            editor.putInt("appVersionCode", appVersionCode);
            editor.apply();
        }

        return cordovaJs;
    }

    /**
     * 保存图片方法
     */
    @Override
    @JavascriptInterface
    public void saveOrderPicture() {
        // JavaScript interface methods are called on a WebView thread, not the UI thread, so the
        // capture is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                saveWebViewPicture();
            }
        });
    }

    /**
     * 保存WebView图片
     */
    private void saveWebViewPicture() {
        // Captures the whole page content as a Picture and writes it as a time-stamped JPEG into
        // the OrderPic folder. The Bitmap is only needed while it is written, so it is recycled
        // right after.
        Picture webPicture = systemWebView.capturePicture();
        if (webPicture != null) {
            String photoJpgName = getJpgName();
            File resultFile = getFileDir(photoJpgName, "OrderPic");
            Bitmap destBitmap = pictureDrawableBitmap(photoJpgName,
                    new PictureDrawable(webPicture), resultFile);
            destBitmap.recycle();
            ToastUtil.show(mActivity, R.string.tips_save_car_order,
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * 获取存放文件的地址
     */
    protected File getFileDir(String fileName, String dirName) {

        // Creates the folder when it is missing. As a side effect, the target is stored in
        // photoUri and photoFile.
        String parent = SDCardUtils.getDralabexSDCardDir(mActivity);

        File resultDir = new File(StrUtil.absPath(parent, CommonConstants.CHILD_DRALABEX_DIR, dirName));

        if (!resultDir.exists()) {
            resultDir.mkdirs();
        }

        File resultFile = new File(resultDir, fileName);
        photoUri = Uri.fromFile(resultFile);
        photoFile = resultFile;
        return resultFile;
    }

    /**
     * 创建jpg图片的名称
     */
    protected String getJpgName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, so names look like IMG_ followed by yyyyMMdd_HHmmss
        // and then .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String time = dateFormat.format(date);
        String jpgName = time + ".jpg";
        return jpgName;
    }

    /**
     * Picture转Bitmap
     */
    @SuppressWarnings("deprecation")
    private Bitmap pictureDrawableBitmap(String name, PictureDrawable pictureDrawable,
                                         File destFile) {
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
            // Draws the Picture at its own size into an RGB_565 bitmap (no alpha, 2 bytes per
            // pixel) and saves it as JPEG at quality 90.
            bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                    pictureDrawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            out = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }

        // update gallery
        try {
            // After writing, the file is added to the MediaStore, and a media-scan broadcast makes
            // it show up in the gallery.
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), destFile.getAbsolutePath(),
                    name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + destFile)));
        return bitmap;
    }

    /**
     * Passes each WebView download, with all its details, to the helper, using the context given
     * when the listener was created.
     */
    private class WebViewDownLoadListener implements DownloadListener {

        private Context context;

        public WebViewDownLoadListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            WebViewUtils.getHelper().onDownloadStart(context, url, userAgent, contentDisposition,
                    mimetype, contentLength);
        }
    }

    /**
     * 防止WebView喜欢抢焦点导致键盘没法弹起来
     */
    private void setKeyDownAndKeyUp() {
        systemWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (cordovaWebview != null && (cordovaWebview.isCustomViewShowing()
                        || systemWebView.getFocusedChild() != null)) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                        return systemWebView.onKeyUp(keyCode, event);
                    }
                } else if (cordovaWebview != null && (systemWebView.getFocusedChild() != null)) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                        return systemWebView.onKeyDown(keyCode, event);
                    }

                }
                return false;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView history handled the back press; on false the host handles
        // it.
        return goBackInWebView();
    }

    /**
     * Set on the request thread when cordova.js is served from the bundle, and cleared when that
     * attempt fails.
     */
    private boolean hasLoadCordovaJs;

    /**
     * Empty hook, called for each resource the page loads.
     */
    public void onLoadResources(WebView view, String url) {

    }

    /**
     * Stores the menu string and then sets the buttons. More than one entry shows the menu button
     * and hides home; zero or one entry shows home. If the JSON is not valid, the string is still
     * stored but the buttons are left as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRightBarList(RightBarListEvent rightBarListEvent) {
        rightBarList = rightBarListEvent.getRightBarList();
        try {
            JSONArray array = new JSONArray(rightBarList);

            if (array.length() > 1) {
                backHome.setVisibility(View.INVISIBLE);
                mbrowserSetting.setVisibility(View.VISIBLE);
            } else {
                backHome.setVisibility(View.VISIBLE);
                mbrowserSetting.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is called once, from onDestroyView.
     */
    public void setWebViewFragmentCallback(WebViewFragmentCallback mWebViewFragmentCallback) {
        this.mWebViewFragmentCallback = mWebViewFragmentCallback;
    }

    public WebViewFragmentCallback getCallback() {
        return this.mWebViewFragmentCallback;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutSuccessEvent event) {
        if (!isAdded()) {
            return;
        }

        // isReload keeps links during the reload loading in place until loadingFinish.
        // reloadAfterLogout lets a subclass skip the reload, but history and cookies are cleared
        // either way. From API 21 cookie removal is asynchronous and its result is ignored.
        isReload = true;
        if (reloadAfterLogout()) {
            systemWebView.reload();
        }
        systemWebView.clearHistory();

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                }
            });
        } else {
            cookieManager.removeAllCookie();

        }
        WebViewUtils.afterLogout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // The helper is told about the login first; then the JavaScript that comes with the
        // account, if any, is run in the page.
        WebViewUtils.afterLogin(event.getAccount());
        Account account = event.getAccount();
        if (account != null) {
            String js = account.getJs();
            if (!TextUtils.isEmpty(js)) {
                cordovaWebview.loadUrl(js);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Reload hides the error view and shows the progress bar again; onPageStarted then clears
        // isError. The back button leaves through the activity and skips the WebView history.
        if (i == R.id.webview_reload_btn) {
            systemWebView.reload();
            progressBar.setVisibility(View.VISIBLE);
            setVisibleWebError404(View.INVISIBLE);
        } else if (i == R.id.webview_back_btn) {
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExecuteJSEvent(ExecuteJSEvent msg) {
        // Runs JavaScript sent by any sender. Every registered instance receives the event and
        // runs it.
        if (!TextUtils.isEmpty(msg.getJs())) {
            cordovaWebview.loadUrl(msg.getJs());
        }
    }

    private LoadingFinishInterface loadingFinishInterface;

    /**
     * The listener is told at the end of each loadingFinish.
     */
    public void setPageLoadingFinish(LoadingFinishInterface loadingFinishInterface) {
        this.loadingFinishInterface = loadingFinishInterface;
    }

    public CordovaWebView getCordovaWebview() {
        return cordovaWebview;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public boolean interceptorUrl(WebView view, String url) {
        return interceptorUrl(url);
    }

    /**
     * Any URL that contains the login path logs the user out of both account stores and opens the
     * native login, passing on the ref parameter. With goback=1 (case-insensitive) this page is
     * also closed. The true result stops the WebView from loading the login page.
     */
    public boolean interceptorUrl(String url) {
        if (url.contains("account/login.php")) {
            UserManager.logout();
            Account.logout();
            Uri uri = Uri.parse(url);

            //goback=1 时登录后关闭当前页面
            boolean goback = "1".equalsIgnoreCase(uri.getQueryParameter("goback"));
            //ref参数直接传递给登录页
            String ref = uri.getQueryParameter("ref");

            WebViewUtils.getHelper().openLoginView(false, ref);

            if (goback){
                WebViewUtils.getHelper().closeFragment(this);
            }

            return true;
        }
        return false;
    }

    @Override
    @JavascriptInterface
    public void setMBrowserTitle(String title) {
        // Runs on the UI thread, because it is called from JavaScript. A later onReceivedTitle
        // with a non-empty customTitle replaces this title again.
        if (mActivity != null && mTitle != null) {
            mActivity.runOnUiThread(() -> mTitle.setText(title));
        }
    }

    @Override
    @JavascriptInterface
    public void CustomServicePhone(String PhoneNumble) {

    }

    /**
     * Subclasses can return false so that the page is not reloaded after logout.
     */
    public boolean reloadAfterLogout() {
        return true;
    }

    /**
     * Cache hook. It is called on the WebView request thread, and a non-null response is served
     * instead of the network. It is only used while enableSuperCache is true.
     */
    protected WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

}
