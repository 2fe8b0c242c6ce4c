/*
 * Reads the channel name written into the package by Walle, falling back to "android" when none is
 * found or it is empty.
 */
package com.dorrerix.partnertrainingstudent.utils

import android.content.Context
import com.meituan.android.walle.WalleChannelReader

object ChannelUtil {
    fun getChannel(context: Context): String {
        var channel = WalleChannelReader.getChannel(context)
        if (channel.isNullOrEmpty()) {
            channel = "android"
        }
        return channel
    }
}
