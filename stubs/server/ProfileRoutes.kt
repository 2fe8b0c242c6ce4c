/*
 * Stand-in for the maker's server, profile part: reading the student's profile, the instrument list,
 * and saving the profile.
 */
package standin.server

object ProfileRoutes {
    private val required = listOf("name", "birthday", "gender", "instrumentId", "learnTimes")

    fun register(server: StandInServer) {
        server.route("/student/info") { req -> req.student() }
        server.route("/student/instrument/list") { server.list("instruments") }
        server.route("/student/modify") { req ->
            val student = req.student()
            (required + "avatar").filter { req.arg(it).isNotEmpty() }.forEach { student.put(it, req.arg(it)) }
            student.put("gender", student.optInt("gender"))
            val instruments = server.list("instruments")
            (0 until instruments.length()).map { instruments.getJSONObject(it) }
                .find { it.optString("id") == student.optString("instrumentId") }
                ?.let { student.put("instrumentName", it.optString("name")) }
            student.put("complete", required.all { student.optString(it).let { v -> v.isNotEmpty() && v != "0" } })
        }
    }
}
