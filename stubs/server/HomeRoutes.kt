/*
 * Stand-in for the maker's server, home part: the home tab, answering a teacher's invite and
 * the H5 pages. The home data comes from the student's lessons ("courses", with their teachers), the
 * teachers tagged 明星老师 and the student's own teachers ("myTeachers"); a trial lesson is a lesson of
 * type 3 (or the student's "hasAppointmentPlatformCourse"). An invite message ("messages") names the
 * teacher in its "extra"; answering it marks it passed (showType 2) or rejected (3), and an accepted
 * one adds the teacher to the student's teachers. Each H5 page's buttons call the app's handlers.
 */
package standin.server

import org.json.JSONArray
import org.json.JSONObject

object HomeRoutes {
    private val pages = mapOf(
        "feedback" to "意见反馈", "head-teacher" to "联系班主任", "how-class" to "如何上课",
        "invite-friend" to "邀请好友", "invite-teacher" to "邀请老师",
    )

    fun register(server: StandInServer) {
        server.route("/homepage/list") { req ->
            val student = req.student()
            val studentId = student.optString("studentId")
            val teachers = items(server.list("teachers"))
            val courses = items(server.list("courses")).filter { it.optString("studentId") == studentId }
            JSONObject()
                .put("courseRecordList", JSONArray(courses.sortedBy { it.optLong("startTime") }.map { course ->
                    JSONObject(course.toString()).apply {
                        if (!has("teacherDTO")) teachers.find { it.optString("teacherId") == course.optString("teacherId") }?.let { put("teacherDTO", it) }
                    }
                }))
                .put("hasAppointmentCourse", courses.any { it.optInt("status") != 3 })
                .put("hasAppointmentPlatformCourse",
                    student.optBoolean("hasAppointmentPlatformCourse") || courses.any { it.optInt("type") == 3 && it.optInt("status") != 3 })
                .put("hasTeachers", items(server.list("myTeachers")).any { it.optString("studentId") == studentId })
                .put("starTeacherList", JSONArray(teachers.filter { teacher ->
                    teacher.optJSONArray("teacherTagList")?.let { tags -> items(tags).any { it.optString("tagName") == "明星老师" } } == true
                }))
        }
        server.route("/private/teacher/operation") { req ->
            val studentId = req.student().optString("studentId")
            val message = items(server.list("messages")).find {
                it.optString("messageId") == req.arg("messageId") && it.optString("studentId", studentId) == studentId
            } ?: throw ApiError("消息不存在")
            val extra = message.optJSONObject("extra") ?: JSONObject(message.optString("extra").ifEmpty { "{}" })
            if (extra.optInt("showType") != 1) throw ApiError("邀请已处理")
            val agree = req.arg("agree").toBoolean()
            extra.put("showType", if (agree) 2 else 3)
            message.put("extra", extra).put("read", true)
            val teacherId = extra.optString("teacherId")
            if (agree && items(server.list("myTeachers")).none { it.optString("studentId") == studentId && it.optString("teacherId") == teacherId }) {
                server.list("myTeachers").put(JSONObject().put("studentId", studentId).put("teacherId", teacherId))
            }
            JSONObject(message.toString()).put("extra", extra.toString())
        }
        server.route("/h5/{name}") { req ->
            val title = pages[req.arg("name")] ?: throw ApiError("页面不存在", 404)
            Page("text/html; charset=utf-8", """<!DOCTYPE html><html><head><meta charset="utf-8"><title>$title</title>
<meta name="viewport" content="width=device-width"></head><body><h2>$title</h2>
<button onclick="WebViewJavascriptBridge.callHandler('inviteTeacher', '')">邀请老师</button>
<button onclick="WebViewJavascriptBridge.callHandler('orderClass', '')">预约上课</button></body></html>""".toByteArray())
        }
    }

    private fun items(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
}
