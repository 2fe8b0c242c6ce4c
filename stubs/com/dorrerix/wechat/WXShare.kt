/* Stand-in for WeChat sharing (com.dorrerix.wechat): a web page share is kept here instead of going to WeChat. */
package com.dorrerix.wechat

import android.graphics.Bitmap

object WXShare {
    class WebShare(val webPageUrl: String, val title: String, val description: String, val thumb: Bitmap?)

    val shares = mutableListOf<WebShare>()

    fun shareWeb(webPageUrl: String, title: String, description: String, thumb: Bitmap?) {
        shares.add(WebShare(webPageUrl, title, description, thumb))
    }
}
