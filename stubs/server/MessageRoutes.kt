/*
 * Stand-in for the maker's server: messages and recommended apps (issue 4). A student's messages
 * ("messages", newest first) come in pages of PAGE; the cursor is where the next page starts. Read
 * state is kept on each message. A recommended app's click report counts on its card ("clicks"); its
 * music is a short silent WAV served here.
 */
package standin.server

import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder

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
                JSONObject(it.toString()).put("appBgMusic", "http://localhost:${server.port}/media/${it.optString("cardId")}.wav")
            })
        }
        server.route("/base/app/recommend/card/report") { req ->
            val card = items(server.list("recommend")).find { it.optString("cardId") == req.arg("cardId") } ?: throw ApiError("卡片不存在")
            card.put("clicks", card.optInt("clicks") + 1)
            null
        }
        // One second of silence, 8 kHz 8-bit mono
        server.route("/media/{name}") {
            val wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN)
            wav.put("RIFF".toByteArray()).putInt(36 + 8000).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(8000)
            repeat(8000) { wav.put(128.toByte()) }
            Page("audio/wav", wav.array())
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
