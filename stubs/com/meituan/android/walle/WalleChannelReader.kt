/* Stand-in for Walle's WalleChannelReader: builds here carry no channel block, so there is no channel. */
package com.meituan.android.walle

import android.content.Context

object WalleChannelReader {
    fun getChannel(context: Context): String? = null
}
