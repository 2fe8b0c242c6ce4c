/*
 * Stand-in for the maker's server: messages and recommended apps. A student's messages
 * ("messages", newest first) come in pages of PAGE; the cursor is where the next page starts. Read
 * state is kept on each message. A recommended app's click report counts on its card ("clicks"); its
 * music ("appBgMusic") names a sound file of the seed folder, served here under /media/{name}.
 */
package standin.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object MessageRoutes {
    private const val PAGE = 10

    fun register(server: StandInServer) {
        server.route("/message/list") { req ->
            val all = mine(server, req)
            val from = req.arg("cursor").toIntOrNull() ?: 0
            val page = all.drop(from).take(PAGE)
            JSONObject().put("cursor", from + page.size).put("hasMore", from + page.size < all.size)
                .put("entries", JSONArray(page.map { JSONObject(it.toString()).put("extra", it.opt("extra")?.toString() ?: "") }))
        }
        server.route("/message/read/all") { req ->
            mine(server, req).forEach { it.put("read", true) }
            null
        }
        server.route("/message/read/{id}") { req ->
            (mine(server, req).find { it.optString("messageId") == req.arg("id") } ?: throw ApiError("消息不存在")).put("read", true)
            null
        }
        server.route("/base/app/recommend/card") {
            JSONArray(items(server.list("recommend")).map {
                JSONObject(it.toString()).put("appBgMusic", "http://localhost:${server.port}${it.optString("appBgMusic")}")
            })
        }
        server.route("/base/app/recommend/card/report") { req ->
            val card = items(server.list("recommend")).find { it.optString("cardId") == req.arg("cardId") } ?: throw ApiError("卡片不存在")
            card.put("clicks", card.optInt("clicks") + 1)
            null
        }
        // The sound files of the seed folder, by name
        server.route("/media/{name}") { req ->
            val file = File("stubs/server/seed", req.arg("name"))
            if (!file.name.endsWith(".wav") || !file.isFile) throw ApiError("文件不存在", 404)
            Page("audio/wav", file.readBytes())
        }
    }

    /** The student's messages, newest first. */
    private fun mine(server: StandInServer, req: Req): List<JSONObject> {
        val studentId = req.student().optString("studentId")
        return items(server.list("messages")).filter { it.optString("studentId", studentId) == studentId }
            .sortedByDescending { it.optLong("messageTime") }
    }

    private fun items(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
}
