/*
 * Launches a coroutine that logs failures and passes them to error instead of letting them reach
 * the scope's handler.
 */
package com.dorrerix.base.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * 启动协程并捕获异常：出错时调用error，结束时（无论成败）调用onFinal
 */
fun CoroutineScope.launchSafe(
    error: (Throwable) -> Unit = {},
    onFinal: () -> Unit = {},
    block: suspend CoroutineScope.() -> Unit
): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so cancellation still ends the job and never reaches error; onFinal still runs
        // in finally.
        throw e
    } catch (e: Throwable) {
        Timber.e(e)
        error(e)
    } finally {
        onFinal()
    }
}
