/*
 * Stand-in for the maker's server, lessons part: a lesson's detail, cancel, the records
 * lists, saving the sheet-music scores, whether the whiteboard still has to load them, and the maker's
 * upload host (/upload keeps the file and serves it back at the address it answers). A lesson of the seed
 * gives its start as "day" (days from today) and "time" (HH:mm); its voice comment names a sound file of
 * the seed folder ("/media/voice.wav", served by MessageRoutes). Reading a finished lesson's detail marks
 * its record read.
 */
package standin.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

object LessonRoutes {
    private val files = HashMap<String, ByteArray>()

    fun register(server: StandInServer) {
        files.clear()
        courses(server).filter { it.has("day") }.forEach {
            val (hour, minute) = it.getString("time").split(":").map(String::toInt)
            it.put("startTime", Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, it.getInt("day")); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis)
        }

        server.route("/course/info") { req ->
            val course = course(server, req)
            if (course.optInt("status") == 2) course.put("read", true).optJSONObject("commentDTO")?.put("read", true)
            detail(server, course)
        }
        server.route("/course/cancel") { req ->
            val course = course(server, req)
            if (course.optInt("status") != 0) throw ApiError("课程已开始或已结束，不能取消")
            // Its slots are free again once it is cancelled (see BookingRoutes.holder)
            course.put("status", 3)
            null
        }
        server.route("/course/list") { req -> records(server, req, null) }
        server.route("/course/teacher/list") { req -> records(server, req, req.arg("teacherId")) }
        server.route("/course/music/score/save") { req ->
            val course = course(server, req)
            val removed = req.body.optJSONArray("musicScoreIdList") ?: JSONArray()
            val removedIds = (0 until removed.length()).map { removed.getString(it) }
            val scores = course.optJSONArray("musicScoreList") ?: JSONArray()
            val kept = JSONArray((0 until scores.length()).map { scores.getJSONObject(it) }.filter { it.optString("id") !in removedIds })
            val added = req.body.optJSONArray("musicScoreUrlList") ?: JSONArray()
            for (i in 0 until added.length()) kept.put(JSONObject().put("id", server.nextId().toString()).put("url", added.getString(i)))
            course.put("musicScoreList", kept)
            null
        }
        server.route("/room/white/board/loaded") { req ->
            val course = course(server, req, req.arg("courseRecordId").ifEmpty { req.arg("encCourseRecordId") })
            if (req.arg("whiteBoardLoaded").isNotEmpty()) course.put("whiteBoardLoaded", req.arg("whiteBoardLoaded").toBoolean())
            JSONObject().put("whiteBoardLoaded", course.optBoolean("whiteBoardLoaded", true))
        }
        server.route("/upload") { req ->
            val boundary = "--" + req.contentType.substringAfter("boundary=").trim('"')
            val part = String(req.bytes, Charsets.ISO_8859_1).split(boundary).firstOrNull { it.contains("filename=") }
                ?: throw ApiError("没有文件")
            val name = Regex("filename=\"([^\"]*)\"").find(part)!!.groupValues[1].replace(Regex("[^\\w.]"), "_")
            val id = server.nextId().toString()
            files["$id/$name"] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            JSONObject().put("url", address("/upload/$id/$name"))
        }
        server.route("/upload/{id}/{name}") { req -> files["${req.arg("id")}/${req.arg("name")}"] ?: throw ApiError("文件不存在", 404) }
    }

    private fun courses(server: StandInServer) = server.list("courses").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }

    /** The logged-in student's lesson with the id the request names. */
    private fun course(server: StandInServer, req: Req, id: String = req.arg("courseRecordId")): JSONObject {
        val studentId = req.student().optString("studentId")
        return courses(server).find { it.optString("id") == id && it.optString("studentId") == studentId }
            ?: throw ApiError("课程不存在")
    }

    private fun address(path: String) = "http://localhost:${StandInServer.port}$path"

    /** A lesson as CourseDetailEntity: with its teacher, and the seed's voice comment at its full address. */
    private fun detail(server: StandInServer, course: JSONObject) = JSONObject(course.toString()).apply {
        val teachers = server.list("teachers")
        (0 until teachers.length()).map { teachers.getJSONObject(it) }
            .find { it.optString("teacherId") == course.optString("teacherId") }?.let { put("teacherDTO", it) }
        optJSONObject("commentDTO")?.let { c ->
            c.optString("teacherVoiceComments").takeIf { it.startsWith("/") }?.let { c.put("teacherVoiceComments", address(it)) }
        }
    }

    /** The student's finished lessons, newest first, all or with one teacher. */
    private fun records(server: StandInServer, req: Req, teacherId: String?): JSONArray {
        val studentId = req.student().optString("studentId")
        return JSONArray(courses(server).filter {
            it.optString("studentId") == studentId && it.optInt("status") == 2 && (teacherId == null || it.optString("teacherId") == teacherId)
        }.sortedByDescending { it.optLong("startTime") }.map { detail(server, it) })
    }
}
