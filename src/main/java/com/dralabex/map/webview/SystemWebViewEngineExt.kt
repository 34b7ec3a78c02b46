package com.dralabex.map.webview

import android.content.Context
import com.dralabex.map.webview.utils.MapBoundsHeaderAdder
import com.dralabex.map.webview.utils.shouldAddMapBoundsHeader
import org.apache.cordova.CordovaPreferences
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewEngine

/**
 * SystemWebViewEngine 扩展，支持添加额外的 HTTP 头
 *
 * 功能：
 * 1. 支持配置额外的 HTTP Headers
 * 2. 对特定域名自动添加 Map-View-Bounds 头
 */
class SystemWebViewEngineExt : SystemWebViewEngine {

    var additionalHeaders: Map<String, String>? = null

    // 保持与父类兼容的构造函数

    constructor(webView: SystemWebView) : super(webView)

    constructor(webView: SystemWebView, preferences: CordovaPreferences) : super(webView, preferences)

    /**
     * 扩展构造函数，支持额外的 HTTP 头
     */
    // Cordova 10's SystemWebViewClient reads the engine's preferences when it is built (before init).
    constructor(webView: SystemWebView, additionalHeaders: Map<String, String>?) : super(webView, CordovaPreferences()) {
        this.additionalHeaders = additionalHeaders
    }

    constructor(context: Context, preferences: CordovaPreferences) : super(context, preferences)

    /**
     * 重写 loadUrl 方法，添加额外的 HTTP 头
     * 对特定域名自动添加 Map-View-Bounds 头
     *
     * @param url 要加载的 URL
     * @param clearNavigationStack 是否清除导航堆栈
     */
    override fun loadUrl(url: String, clearNavigationStack: Boolean) {
        // 合并所有头部：additionalHeaders + Map-View-Bounds
        val mergedHeaders = mutableMapOf<String, String>()
        // 添加原有的 additionalHeaders
        if (additionalHeaders != null) {
            // Copied first, so the Map-View-Bounds entry below overrides a same-named additional
            // header.
            mergedHeaders.putAll(additionalHeaders!!)
        }

        // 如果是目标域名，添加 Map-View-Bounds 头
        if (shouldAddMapBoundsHeader(url)) {
            // Read on every load, so each navigation sends the current scope.
            mergedHeaders["Map-View-Bounds"] = MapBoundsHeaderAdder.getInstance().currentScope
        }

        // 使用合并后的头部加载URL
       if (mergedHeaders.isNotEmpty()) {
            // This path skips the parent implementation, so clearNavigationStack only takes effect
            // when no headers are sent.
            webView.loadUrl(url, mergedHeaders)
        } else {
            // 如果没有额外的头，使用父类实现
            super.loadUrl(url, clearNavigationStack)
        }
    }
}
