/*
 * Stand-in for the maker's upload SDK (com.dorrerix.sdk.uploader), which can't be had: the file to
 * upload, with the name and type it is sent under.
 */
package com.dorrerix.sdk.uploader

import java.io.File

class UploadFile private constructor(val file: File, val bizName: String?, val fileName: String, val mimeType: String) {

    class Builder private constructor(private val file: File, private val bizName: String?) {
        private var fileName = file.name
        private var mimeType = "application/octet-stream"

        fun setFileName(name: String) = apply { fileName = name }

        fun setMimeType(type: String?) = apply { if (!type.isNullOrEmpty()) mimeType = type }

        fun build() = UploadFile(file, bizName, fileName, mimeType)

        companion object {
            /** An image; its width and height are not needed here. */
            fun newImage(file: File, bizName: String?, width: Int, height: Int) = Builder(file, bizName)
        }
    }
}
