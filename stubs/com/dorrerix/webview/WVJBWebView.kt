/*
 * Stand-in for the maker's web view library (com.dorrerix.webview): a WebView whose page calls the
 * handlers registered by name, through WebViewJavascriptBridge.callHandler(name, data); a handler's
 * answer goes back to the page's onHandlerResult(name, answer) when the page has one.
 */
package com.dorrerix.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class WVJBWebView(context: Context) : WebView(context) {
    private val handlers = HashMap<String, (Any?, (Any?) -> Unit) -> Unit>()

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(Bridge(), "WebViewJavascriptBridge")
    }

    fun registerHandler(name: String, handler: (data: Any?, callback: (Any?) -> Unit) -> Unit) {
        handlers[name] = handler
    }

    inner class Bridge {
        /** Called by the page on the bridge's thread; the handler runs on the main thread. */
        @JavascriptInterface
        fun callHandler(name: String, data: String?) {
            post {
                handlers[name]?.invoke(data) { answer ->
                    evaluateJavascript("window.onHandlerResult && onHandlerResult(${JSONObject.quote(name)}, ${JSONObject.quote(answer.toString())})", null)
                }
            }
        }
    }
}
