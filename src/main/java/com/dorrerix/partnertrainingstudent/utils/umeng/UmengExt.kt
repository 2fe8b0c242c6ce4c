/*
 * Records Umeng analytics events through MobclickAgent.onEvent from a Context or a Fragment, with
 * no value, one value or a string map. Most overloads then show a top toast of the event when
 * BaseValue.showLog is set. Fragment overloads use requireContext, so they must run only while the
 * fragment is attached.
 */
package com.dorrerix.partnertrainingstudent.utils.umeng

import android.content.Context
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.topToast

/**
 * The JvmName is needed because this function and the Context extension taking a name compile to
 * the same static signature, which would clash on the JVM.
 */
@JvmName("UMengEventOf")
fun UMengEvent(context: Context, name: String) = context.UMengEvent(name)

@JvmName("UMengEventMap")
fun UMengEvent(context: Context, eventId: String, valueMap: Map<String, String>) = context.UMengEvent(eventId, valueMap)

fun Context.UMengEvent(name: String) {
    MobclickAgent.onEvent(this, name)
    if (BaseValue.showLog) {
        topToast("埋点：$name")
    }
}

fun Context.UMengEvent(name: String, value: String) {
    MobclickAgent.onEvent(this, name, value)
    if (BaseValue.showLog) {
        topToast("埋点：name:$name value:$value")
    }
}

fun Context.UMengEvent(eventId: String, valueMap: Map<String, String>) {
    MobclickAgent.onEvent(this, eventId, valueMap)
    if (BaseValue.showLog) {
        topToast("埋点：eventId:$eventId map:$valueMap")
    }
}

fun Fragment.UMengEvent(name: String) {
    MobclickAgent.onEvent(requireContext(), name)
    if (BaseValue.showLog) {
        requireContext().topToast("埋点：$name")
    }
}

/**
 * Delegates to the Context overload, which already toasts under showLog, and then toasts again
 * under isDebug, so with both flags set the message shows twice.
 */
fun Fragment.UMengEvent(name: String, value: String) {
    requireContext().UMengEvent(name, value)
    if (BaseValue.isDebug()) {
        requireContext().topToast("埋点：name:$name value:$value")
    }
}

fun Fragment.UMengEvent(eventId: String, valueMap: Map<String, String>) {
    MobclickAgent.onEvent(requireContext(), eventId, valueMap)
    if (BaseValue.showLog) {
        requireContext().topToast("埋点：eventId:$eventId map:$valueMap")
    }
}
