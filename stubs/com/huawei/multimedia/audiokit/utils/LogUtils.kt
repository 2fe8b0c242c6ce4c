// Stands in for Huawei's audio kit LogUtils (com.huawei.multimedia.audiokit.utils), which can't be had here:
// writes to the Android log.
package com.huawei.multimedia.audiokit.utils

import android.util.Log

object LogUtils {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
