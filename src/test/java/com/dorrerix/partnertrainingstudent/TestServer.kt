package com.dorrerix.partnertrainingstudent

import android.os.Looper
import com.dorrerix.base.BaseValue
import com.dorrerix.network.Network
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Starts the server stand-in on a free loopback port with fresh seed data and points the app at it. */
object TestServer {
    fun start(): Int {
        val port = StandInServer.start(0)
        BaseValue.save("key_base_url", "http://localhost:$port")
        return port
    }
}

/**
 * Runs [block] with the app's server address at a port where nothing listens, waits for the calls it
 * starts to fail, and fails if one of those failures would end the app.
 */
fun serverDown(block: () -> Unit) {
    val url = BaseValue.get("key_base_url", "")
    val thread = Thread.currentThread()
    val handler = thread.uncaughtExceptionHandler
    var crash: Throwable? = null
    thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crash = e }
    BaseValue.save("key_base_url", "http://localhost:1")
    try {
        block()
        waitFor { Network.client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    } finally {
        BaseValue.save("key_base_url", url)
        thread.uncaughtExceptionHandler = handler
    }
    assertNull(crash)
}

/** Runs the main looper until [done] holds (network answers come in on other threads). */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    assertTrue(done())
}
