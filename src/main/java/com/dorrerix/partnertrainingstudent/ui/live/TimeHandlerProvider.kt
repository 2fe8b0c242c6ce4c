/*
 * Each call creates a new Handler bound to the calling thread's Looper.
 */
package com.dorrerix.partnertrainingstudent.ui.live

import android.os.Handler

object TimeHandlerProvider : () -> Handler {
    override fun invoke(): Handler = Handler()
}
