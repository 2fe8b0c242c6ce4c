package standin.server

/** Login, the auth key, the push token and logout (issue: network library and login). */
object LoginRoutes {
    fun register(server: StandInServer) {
    }
}
