/*
 * Stand-in for the maker's server, booking part: teachers, their half-hour slots, the
 * platform's trial-lesson slots, booking and the student's own teachers.
 * Data: "teachers" (TeacherEntity fields); "myTeachers" ({studentId, teacherId}); "slots", one entry a
 * teacher (teacherId "platform" for the trial lessons): the day's open "times" and the "busy" ones
 * ({day: days from today, time}). A slot "<teacherId>@<epoch ms>" is taken while a lesson in "courses"
 * of that teacher, status not 3 (cancelled), covers it; a booked lesson keeps its slots in
 * "timetableIds". A trial booking sets the student's "hasAppointmentPlatformCourse"; a student who has
 * it, or a trial lesson not cancelled, is refused another.
 */
package standin.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

object BookingRoutes {
    private const val HALF = 30 * 60 * 1000L
    private const val PLATFORM = "platform"

    fun register(server: StandInServer) {
        server.route("/timetable/info") { req -> timetable(server, req, req.arg("teacherId")) }
        server.route("/timetable/platform/info") { req -> timetable(server, req, req.arg("teacherId").ifEmpty { PLATFORM }) }
        server.route("/teacher/info") { req -> teacher(server, req.arg("teacherId")) ?: throw ApiError("老师不存在") }
        server.route("/course/appointment") { req -> book(server, req, 1) }
        server.route("/course/appointment/free/course") { req ->
            val student = req.student()
            if (student.optBoolean("hasAppointmentPlatformCourse") || items(server.list("courses")).any {
                    it.optString("studentId") == student.optString("studentId") && it.optInt("type") == 3 && it.optInt("status") != 3
                }) throw ApiError("您已体验过课程")
            book(server, req, 3).also { student.put("hasAppointmentPlatformCourse", true) }
        }
        server.route("/private/teacher/list") { req ->
            JSONArray(links(server, req.student()).mapNotNull { teacher(server, it.optString("teacherId")) })
        }
        server.route("/private/teacher/delete/content") { req ->
            val teacher = teacher(server, req.arg("teacherId")) ?: throw ApiError("老师不存在")
            val waiting = items(server.list("courses")).count {
                it.optString("studentId") == req.student().optString("studentId") &&
                    it.optString("teacherId") == req.arg("teacherId") && it.optInt("status") == 0
            }
            "删除后${teacher.optString("name")}老师将不在您的老师列表中，您与该老师还有${waiting}节未上的课程"
        }
        server.route("/private/teacher/delete") { req ->
            val list = server.list("myTeachers")
            links(server, req.student()).filter { it.optString("teacherId") == req.arg("teacherId") }
                .forEach { link -> list.remove(items(list).indexOf(link)) }
            null
        }
    }

    private fun items(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    private fun links(server: StandInServer, student: JSONObject) =
        items(server.list("myTeachers")).filter { it.optString("studentId") == student.optString("studentId") }

    private fun teacher(server: StandInServer, id: String) = items(server.list("teachers")).find { it.optString("teacherId") == id }

    private fun dayStart(time: Long) = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun at(day: Long, hhmm: String) = day + (hhmm.substringBefore(":").toInt() * 60 + hhmm.substringAfter(":").toInt()) * 60000L

    private fun slots(server: StandInServer, teacherId: String) = items(server.list("slots")).find { it.optString("teacherId") == teacherId }

    private fun isOpen(server: StandInServer, teacherId: String, time: Long): Boolean {
        val times = slots(server, teacherId)?.optJSONArray("times") ?: return false
        return (0 until times.length()).any { at(dayStart(time), times.getString(it)) == time }
    }

    /** The lesson holding this slot, or null; a busy slot counts as held by an empty lesson. */
    private fun holder(server: StandInServer, teacherId: String, time: Long): JSONObject? {
        val busy = slots(server, teacherId)?.optJSONArray("busy") ?: JSONArray()
        if (items(busy).any {
                val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, it.getInt("day")) }.timeInMillis
                at(dayStart(day), it.getString("time")) == time
            }) return JSONObject()
        return items(server.list("courses")).find {
            it.optString("teacherId") == teacherId && it.optInt("status") != 3 &&
                time >= it.optLong("startTime") && time < it.optLong("startTime") + it.optInt("timeIntervalType", 1) * HALF
        }
    }

    /** A teacher with the slot open and free, for a trial lesson booked without one. */
    private fun freeTeacher(server: StandInServer, times: List<Long>) = items(server.list("teachers")).map { it.optString("teacherId") }
        .find { id -> times.all { isOpen(server, id, it) && holder(server, id, it) == null } }

    private fun timetable(server: StandInServer, req: Req, teacherId: String): JSONObject {
        val me = req.student().optString("studentId")
        val dates = req.body.optJSONArray("dateList") ?: JSONArray()
        val times = slots(server, teacherId)?.optJSONArray("times") ?: JSONArray()
        val days = JSONArray((0 until dates.length()).map { i ->
            val day = dayStart(dates.getLong(i))
            JSONArray((0 until times.length()).map { j ->
                val time = at(day, times.getString(j))
                val course = holder(server, teacherId, time)
                val free = time > System.currentTimeMillis() && course == null &&
                    (teacherId != PLATFORM || freeTeacher(server, listOf(time)) != null)
                JSONObject().put("time", time).put("timetableId", "$teacherId@$time")
                    .put("courseRecordId", course?.optString("id").orEmpty())
                    .put("status", if (course != null && course.optString("studentId") == me) 3 else if (free) 1 else 2)
            }).let { JSONObject().put("date", day).put("statusList", it) }
        })
        return JSONObject().put("teacherDTO", teacher(server, teacherId) ?: JSONObject()).put("teacherTimetableDTOList", days)
    }

    /** Takes the slot (and for 50 minutes the next one, which must be open and free too) as a new lesson of [type]. */
    private fun book(server: StandInServer, req: Req, type: Int): JSONObject {
        val timetableId = req.arg("timetableId")
        val start = timetableId.substringAfter("@").toLongOrNull() ?: throw ApiError("请选择上课时间")
        val count = if (req.arg("timeIntervalType") == "2") 2 else 1
        var teacherId = timetableId.substringBefore("@")
        val taken = ApiError("该时段已被预约")
        if (start <= System.currentTimeMillis()) throw taken
        val times = (0 until count).map { start + it * HALF }
        if (times.any { !isOpen(server, teacherId, it) || holder(server, teacherId, it) != null }) throw taken
        if (teacherId == PLATFORM) teacherId = freeTeacher(server, times) ?: throw taken
        val id = server.nextId().toString()
        server.list("courses").put(
            JSONObject().put("id", id).put("studentId", req.student().optString("studentId")).put("teacherId", teacherId)
                .put("teacherDTO", teacher(server, teacherId)).put("startTime", start).put("status", 0)
                .put("timeIntervalType", count).put("type", type).put("comment", false).put("musicScoreList", JSONArray())
                .put("timetableIds", JSONArray(times.map { "$teacherId@$it" }))
        )
        return JSONObject().put("id", id)
    }
}
