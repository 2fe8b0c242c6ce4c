/* Stand-in for Taobao Agoo's TaobaoRegister: keeps which ACCS configuration tag push uses. */
package com.taobao.agoo

import android.content.Context

object TaobaoRegister {
    var accsConfigTag = ""

    fun setAccsConfigTag(context: Context, tag: String) {
        accsConfigTag = tag
    }
}
