/*
 * Extension helpers for Context, Activity and Fragment: reified launchers that build an explicit
 * Intent to T and run the caller's block on it before starting, plus toasts, an app-store jump, a
 * rating prompt, clipboard copy and screen size or orientation checks. goFavorableComment relies
 * on jumpToMarket, which catches a missing store app and shows a toast instead of crashing.
 */
package com.dorrerix.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dorrerix.base.ui.CommonConfirmDialog

/**
 * requireContext throws IllegalStateException if the fragment is not attached, so call this only
 * while it is added.
 */
inline fun <reified T> Fragment.startActivity(block: Intent.() -> Unit = {}) {
    requireContext().startActivity(Intent(requireContext(), T::class.java).apply {
        block()
    })
}

inline fun <reified T> Context.startActivity(block: Intent.() -> Unit = {}) {
    startActivity(Intent(this, T::class.java).apply {
        block()
    })
}

inline fun <reified T> Activity.startActivityForResult(requestCode: Int, block: Intent.() -> Unit = {}) {
    startActivityForResult(Intent(this, T::class.java).apply {
        block()
    }, requestCode)
}

fun Context.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Context.centerToast(text: String) {
    // Restyles the default toast layout: the first child TextView gets white text and the
    // container gets a #444444 background tint. The toast is then centered with no offset.
    val toast = Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).apply{
        (view as LinearLayout).apply {
            (getChildAt(0) as TextView).setTextColor("#FFFFFF".toColor())
            backgroundTintList = ColorStateList.valueOf("#444444".toColor())
        }
        setGravity(Gravity.CENTER, 0, 0)
    }
    toast.show()
}

fun Context.topToast(text: String) {
    val toast = Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).apply{
        // Text toasts of apps targeting Android 11 and later have no view: then only the text shows
        (view as? LinearLayout)?.apply {
            (getChildAt(0) as TextView).setTextColor("#FFFFFF".toColor())
            backgroundTintList = ColorStateList.valueOf("#444444".toColor())
        }
        // TOP with zero offsets places the toast at the top center of the screen.
        setGravity(Gravity.TOP, 0, 0)
    }
    toast.show()
}

/**
 * 跳转到应用商店
 */
fun Context.jumpToMarket(packageName: String) {
    try {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show()
    }
}

/**
 * 好评
 */
@SuppressLint("ResourceType")
fun Context.goFavorableComment() {
    // The confirm callback passes this app's own packageName, so the store opens the current app's
    // page.
    CommonConfirmDialog(
        this,
        "给个五星好评犒劳下程序员小哥哥可以吗？",
        "没问题",
        "先不了",
        comfirm = {
            //外部应用商店
            jumpToMarket(packageName)
        }
    ).show()
}

@SuppressLint("ServiceCast", "WrongConstant")
fun Context.copyToClipboard(copyStr: String): Boolean {
    // Any exception from the clipboard service becomes false instead of propagating. "Label" is
    // only the clip's description, not its content.
    return try {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("Label", copyStr)
        )
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * 是否是pad
 * @return [Boolean]
 */
fun Context.isPad(): Boolean {
    // Masks the size bits of screenLayout: LARGE and XLARGE count as a pad, SMALL and NORMAL do
    // not.
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

/**
 * 是否是横屏
 * @return [Boolean]
 */
fun Context.isLandscape(): Boolean {
    // Only LANDSCAPE returns true. PORTRAIT and UNDEFINED both return false.
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
