/*
 * Stand-in for the maker's photo picker library (com.dorrerix.photopicker), which can't be had: a small
 * working replacement on the system's pick (ACTION_GET_CONTENT) and capture (ACTION_IMAGE_CAPTURE)
 * intents. Each call suspends until the image is a file in the app's cache and answers its path; a
 * cancelled pick cancels the caller.
 */
package com.dorrerix.photopicker

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

object PhotoPicker {

    /** One image from the gallery; [single] is always so here. */
    suspend fun pick(activity: ComponentActivity, single: Boolean): String {
        val uri = launch(activity, ActivityResultContracts.GetContent(), "image/*") ?: return cancelled()
        val file = newFile(activity)
        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    /** A photo from the camera, written by it straight into a cache file. */
    suspend fun takePhoto(activity: ComponentActivity, single: Boolean): String {
        val file = newFile(activity)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".photopicker", file)
        val taken = launch(activity, ActivityResultContracts.TakePicture(), uri)
        return if (taken == true && file.length() > 0) file.path else cancelled()
    }

    private fun newFile(activity: ComponentActivity) =
        File(activity.cacheDir, "photopicker").apply { mkdirs() }.let { File(it, "${System.currentTimeMillis()}.jpg") }

    private suspend fun cancelled(): Nothing = suspendCancellableCoroutine { it.cancel() }

    private suspend fun <I, O> launch(activity: ComponentActivity, contract: ActivityResultContract<I, O>, input: I): O =
        suspendCancellableCoroutine { continuation ->
            val key = "photopicker_" + System.nanoTime()
            var launcher: ActivityResultLauncher<I>? = null
            launcher = activity.activityResultRegistry.register(key, contract) {
                launcher?.unregister()
                continuation.resume(it)
            }
            launcher.launch(input)
        }
}
