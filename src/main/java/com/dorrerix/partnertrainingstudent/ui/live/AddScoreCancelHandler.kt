/*
 * When invoked with a cancellation cause, cancels the pending OkHttp call unless it is already
 * canceled.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import okhttp3.Call

class AddScoreCancelHandler(private val call: Call) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        if (call.isCanceled().not()) {
            call.cancel()
        }
    }
}
