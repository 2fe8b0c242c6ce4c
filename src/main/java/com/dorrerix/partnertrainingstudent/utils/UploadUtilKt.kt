package com.dorrerix.partnertrainingstudent.utils

import android.net.Uri
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.MultipartHttpEntity
import com.dorrerix.network.NetworkException
import com.dorrerix.partnertrainingstudent.base.Constants
import com.dorrerix.sdk.uploader.Request
import com.dorrerix.sdk.uploader.UploadFile
import com.dorrerix.sdk.uploader.UploadListener
import com.dorrerix.sdk.uploader.UploadResult
import com.dorrerix.sdk.uploader.Uploader
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Every upload carries the session token plus client headers; "qz-package" is built as appName +
 * "_android:" + channel + ":" + version.
 */
private fun getRequest(uploadFile: UploadFile, privacy: Int): Request {
    return Request.Builder(Uri.parse(Constants.UPLOAD_HOST), uploadFile, privacy)
        .addHeader("qz-token", BaseValue.token)
        .addHeader(
            "qz-package", BaseValue.appName
                    + "_android:" + BaseValue.get("key_channel", "") + ":" +
                    BaseValue.get("key_version", "")
        )
        .addHeader(
            "qz-client",
            BaseValue.get("key_device_id", "") + "_" + BaseValue.appName + "_android"
        )
        .addHeader("qz-lang", BaseValue.get("key_language", ""))
        .addHeader("qz-tz", BaseValue.get("key_time_zone", ""))
        .build()
}

/**
 * block runs only from onSuccess and only with a non-null result; an error, a cancel or a null
 * result goes to error. file must be a String path or a File; any other value, including null,
 * throws ClassCastException.
 */
private fun uploadImage(
    file: Any?, bizName: String?, privacy: Int = 1, block: ((UploadResult) -> Unit),
    error: (NetworkException) -> Unit
) {
    // Accepts either a file path or a File
    val imageFile = if (file is String) File(file) else file as File
    val uploadFile = UploadFile.Builder.newImage(imageFile, bizName, 0, 0)
        .setFileName(imageFile.name)
        .setMimeType(MultipartHttpEntity.parseContentType(imageFile.path))
        .build()

    Uploader.enqueue(
        getRequest(uploadFile, privacy),
        object : UploadListener {
            override fun onCancelled(uploadId: String?) {
                error(NetworkException("upload cancelled"))
            }

            override fun onError(uploadId: String?, code: Int, reason: String?) {
                error(NetworkException(reason ?: "", code))
            }

            override fun onProgress(uploadId: String?, uploadedSize: Int, totalSize: Int) {

            }

            override fun onStarted(uploadId: String?) {

            }

            override fun onSuccess(uploadId: String?, uploadResult: UploadResult?) {
                if (uploadResult != null) {
                    block.invoke(uploadResult)
                } else {
                    error(NetworkException("upload gave no result"))
                }
            }
        }
    )
}

/**
 * Suspends until the upload delivers a result, or throws its failure. Uploads made here always use
 * the default privacy of 1.
 */
suspend fun uploadImage(file: Any?, bizName: String?) = suspendCancellableCoroutine<UploadResult> { continuation ->
    uploadImage(file, bizName, block = { continuation.resume(it) }) { continuation.resumeWithException(it) }
}
