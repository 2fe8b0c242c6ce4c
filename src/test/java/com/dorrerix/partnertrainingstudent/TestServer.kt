package com.dorrerix.partnertrainingstudent

import android.os.Looper
import com.dorrerix.base.BaseValue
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

/** Runs the main looper until [done] holds (network answers come in on other threads). */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    assertTrue(done())
}
