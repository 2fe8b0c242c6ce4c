/*
 * Stand-in for the maker's upload SDK (com.dorrerix.sdk.uploader), which can't be had: an upload
 * request, the host it goes to with its headers.
 */
package com.dorrerix.sdk.uploader

import android.net.Uri

class Request private constructor(val host: Uri, val file: UploadFile, val privacy: Int, val headers: Map<String, String>) {

    class Builder(private val host: Uri, private val file: UploadFile, private val privacy: Int) {
        private val headers = LinkedHashMap<String, String>()

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun build() = Request(host, file, privacy, headers)
    }
}
