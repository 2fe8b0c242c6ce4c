/*
 * Stand-in for the maker's server, timetable part: the student's lessons of one month, by start time.
 */
package standin.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

object TimetableRoutes {
    fun register(server: StandInServer) {
        server.route("/homepage/calendar") { req ->
            val studentId = req.student().optString("studentId")
            val month = Calendar.getInstance().apply { timeInMillis = req.arg("time").toLong() }
            val day = Calendar.getInstance()
            val courses = server.list("courses")
            val found = (0 until courses.length()).map { courses.getJSONObject(it) }.filter {
                day.timeInMillis = it.optLong("startTime")
                it.optString("studentId") == studentId && it.optInt("status") != 3 &&
                    day.get(Calendar.YEAR) == month.get(Calendar.YEAR) && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)
            }.sortedBy { it.optLong("startTime") }
            val teachers = server.list("teachers")
            JSONArray(found.map { course ->
                JSONObject(course.toString()).apply {
                    if (!has("teacherDTO")) (0 until teachers.length()).map { teachers.getJSONObject(it) }
                        .firstOrNull { it.optString("teacherId") == course.optString("teacherId") }?.let { put("teacherDTO", it) }
                }
            })
        }
    }
}
