/*
 * Falls back to application/octet-stream when the name's extension is not recognised.
 */
package com.dorrerix.base.utils

import java.net.URLConnection

object MultipartHttpEntity {

    /**
     * 按文件名判断Content-Type
     */
    fun parseContentType(path: String): String =
        URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
}
