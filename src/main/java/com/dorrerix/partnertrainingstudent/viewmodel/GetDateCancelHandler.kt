/*
 * Invoked through invokeOnCancellation; cancels the OkHttp call unless it is already cancelled.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import okhttp3.Call

internal class GetDateCancelHandler(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (!call.isCanceled()) {
            call.cancel()
        }
    }
}
