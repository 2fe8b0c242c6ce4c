package com.dorrerix.partnertrainingstudent

import com.dorrerix.base.BaseValue
import standin.server.StandInServer

/** Starts the server stand-in on a free loopback port with fresh seed data and points the app at it. */
object TestServer {
    fun start(): Int {
        val port = StandInServer.start(0)
        BaseValue.save("key_base_url", "http://localhost:$port")
        return port
    }
}
