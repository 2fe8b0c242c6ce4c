/*
 * Stand-in for the maker's web view library (com.dorrerix.webview): the manager shows a WVJBWebView
 * as the activity's content, lets the app register its handlers and loads the address.
 */
package com.dorrerix.webview

import android.app.Activity
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

abstract class WebViewManager(private val host: AppCompatActivity) {
    lateinit var webView: WVJBWebView

    /** Loads [url], the address the activity was started with under [urlKey]. */
    fun onCreate(urlKey: String, url: String) {
        webView = WVJBWebView(host)
        webView.webViewClient = WebViewClient()
        webView.registerHandler("exit") { _, _ -> exit() }
        registerHandler(webView)
        host.setContentView(webView)
        webView.loadUrl(url)
    }

    abstract fun loginOut()
    abstract fun updateProfile()
    abstract fun doPay(payChannel: String, orderNo: String)
    abstract fun registerHandler(webView: WVJBWebView)
    abstract fun doShare(shareType: Int, type: Int, url: String, title: String, content: String, bitmap: String, activity: Activity)

    /** The page asked to leave: it stops loading. */
    open fun exit() {
        webView.stopLoading()
    }
}
