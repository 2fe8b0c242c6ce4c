/*
 * Stand-in for the maker's HTTP server, which can't be had here: a small server of our own on
 * loopback, answering the app's paths from in-memory data seeded from the files in stubs/server/seed/.
 * Every answer is the envelope that com.dorrerix.network.DealWithResponseUtil reads:
 * {"code":0,"message":"ok","data":...} on success, {"code":<not 0>,"message":"..."} on an error
 * (with HTTP status 404 where the path or file is not found).
 * Each part of the app registers its paths in a *Routes.kt file beside this one.
 * Run alone: mvn -q process-classes exec:java -Dexec.mainClass=standin.server.StandInServerKt
 * -Dexec.classpathScope=compile (see README); the port comes from -Dport (default 18080).
 */
package standin.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A request as the handlers see it: path parameters ({id}), query, form or JSON body, token. */
class Req(
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JSONObject,
    val token: String,
    val bytes: ByteArray,
    val contentType: String,
) {
    /** A value from the path, the query or the body, in that order. */
    fun arg(name: String): String =
        params[name] ?: query[name] ?: if (body.has(name) && !body.isNull(name)) body.get(name).toString() else ""

    /** The student whose session token the request carries; refused without one. */
    fun student(): JSONObject = StandInServer.sessions[token] ?: throw ApiError("请先登录", 401)
}

/** Returned by a handler: answered as it is with this content type, outside the envelope. */
class Page(val type: String, val bytes: ByteArray)

/** Thrown by a handler: answered as an error envelope with this message. */
class ApiError(message: String, val code: Int = 1) : Exception(message)

object StandInServer {
    /** The in-memory data: the seed file's sections, changed by the handlers. */
    lateinit var data: JSONObject

    /** Session token to student. */
    val sessions = HashMap<String, JSONObject>()

    private val routes = LinkedHashMap<String, (Req) -> Any?>()
    private var server: HttpServer? = null

    /** The port it listens on (0 when stopped). */
    val port: Int get() = server?.address?.port ?: 0

    /** Registers a handler for a path; "{name}" in a path segment matches any value. */
    fun route(path: String, handler: (Req) -> Any?) {
        routes[path] = handler
    }

    /** A list section of the data, made empty when the seed has none. */
    fun list(name: String): JSONArray = data.optJSONArray(name) ?: JSONArray().also { data.put(name, it) }

    /** A fresh id for a new record. */
    fun nextId(): Long = data.optLong("nextId", 1000).also { data.put("nextId", it + 1) }

    /** Starts the server on loopback with the seed data; port 0 takes a free one. Returns the port. */
    @Synchronized
    fun start(port: Int): Int {
        stop()
        data = seed()
        sessions.clear()
        routes.clear()
        listOf<(StandInServer) -> Unit>(
            LoginRoutes::register,
            LessonRoutes::register,
            ProfileRoutes::register,
            BookingRoutes::register,
            TimetableRoutes::register,
            LiveRoutes::register,
            HomeRoutes::register,
            MessageRoutes::register,
        ).forEach { it(this) }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return http.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The seed files' sections merged, read from the project's folder (Maven runs there). */
    private fun seed(): JSONObject {
        val all = JSONObject()
        File("stubs/server/seed").listFiles { f -> f.name.endsWith(".json") }.orEmpty().sorted().forEach { file ->
            val part = JSONObject(file.readText())
            part.keys().forEach { all.put(it, part.get(it)) }
        }
        return all
    }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        val answer = try {
            val path = exchange.requestURI.path
            val (handler, params) = match(path) ?: throw ApiError("no such path: $path", 404)
            val bytes = exchange.requestBody.readBytes()
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val req = Req(
                path, params, parseForm(exchange.requestURI.rawQuery), parseBody(bytes, contentType),
                exchange.requestHeaders.getFirst("qz-token") ?: "", bytes, contentType,
            )
            val data = synchronized(this) { handler(req) }
            // A page (the H5 pages) is answered as it is, with its content type
            if (data is Page) return exchange.responseHeaders.add("Content-Type", data.type).let { exchange.sendResponseHeaders(200, data.bytes.size.toLong()); exchange.responseBody.use { it.write(data.bytes) } }
            // A file (the upload host) is answered as it is
            if (data is ByteArray) return exchange.sendResponseHeaders(200, data.size.toLong()).also { exchange.responseBody.use { it.write(data) } }
            JSONObject().put("code", 0).put("message", "ok").put("data", data ?: JSONObject.NULL)
        } catch (e: ApiError) {
            if (e.code == 404) status = 404
            JSONObject().put("code", e.code).put("message", e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject().put("code", 500).put("message", e.toString())
        }
        val out = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    private fun match(path: String): Pair<(Req) -> Any?, Map<String, String>>? {
        val parts = path.trimEnd('/').split('/')
        for ((pattern, handler) in routes) {
            val want = pattern.split('/')
            if (want.size != parts.size) continue
            val params = HashMap<String, String>()
            if (want.indices.all { i ->
                    if (want[i].startsWith("{")) { params[want[i].trim('{', '}')] = parts[i]; true } else want[i] == parts[i]
                }) return handler to params
        }
        return null
    }

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
        }

    private fun parseBody(bytes: ByteArray, contentType: String): JSONObject {
        if (contentType.startsWith("multipart/")) return JSONObject()
        val text = String(bytes).trim()
        if (text.startsWith("{")) return JSONObject(text)
        return JSONObject(parseForm(text))
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
}

fun main() {
    val port = StandInServer.start(System.getProperty("port", "18080").toInt())
    println("Server stand-in listening on http://localhost:$port")
}
