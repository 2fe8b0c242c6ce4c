package com.dorrerix.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.CircleCropTransformation
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 加载图片 返回bitmap文件
 * @param [context]
 * @param [url]
 * @param [circle] 是否切成圆形
 */
suspend fun loadBitmap(context: Context, url: String, circle: Boolean = false): Bitmap {
    // Resumes from onSuccess with the bitmap of the loaded drawable, so the result must be a
    // BitmapDrawable; a failed load resumes with an IOException.
    return suspendCoroutine { continuation ->
        val imageLoader = ImageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(url)
            .target(object : Target {
                override fun onError(error: Drawable?) {
                    continuation.resumeWithException(IOException("load image failed: $url"))
                }

                override fun onStart(placeholder: Drawable?) {

                }

                override fun onSuccess(result: Drawable) {
                    continuation.resume((result as BitmapDrawable).bitmap)
                }
            })
        // The transformation is set on the builder before build(), so the circle crop applies to
        // the delivered drawable.
        if (circle) {
            request.transformations(CircleCropTransformation())
        }
        imageLoader.enqueue(request.build())
    }
}
