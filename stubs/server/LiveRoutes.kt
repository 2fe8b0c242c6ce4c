/*
 * Stand-in for the maker's server, live classroom part: /room gives the video, messaging and
 * whiteboard parts of the logged-in student's lesson, as plain values (the app's SecuritySDK hands keys on
 * undecoded). The student and the teacher meet in the lesson's channel and whiteboard room under their own
 * ids. Whether the whiteboard has loaded the scores is kept by LessonRoutes (/room/white/board/loaded).
 */
package standin.server

import org.json.JSONObject

object LiveRoutes {
    fun register(server: StandInServer) {
        server.route("/room") { req ->
            val studentId = req.student().optString("studentId")
            val courses = server.list("courses")
            val course = (0 until courses.length()).map { courses.getJSONObject(it) }
                .find { it.optString("id") == req.arg("courseRecordId") && it.optString("studentId") == studentId }
                ?: throw ApiError("课程不存在")
            val id = course.optString("id")
            JSONObject()
                .put("agora", JSONObject().put("agoraKey", "agora-app").put("roomUuid", "room-$id")
                    .put("uid", studentId.toInt()).put("otherUid", course.optString("teacherId").toInt())
                    .put("rtcToken", "rtc-$id-$studentId").put("rtmToken", "rtm-$studentId"))
                .put("netless", JSONObject().put("netLessKey", "netless-app").put("whiteRoomUuid", "white-$id")
                    .put("whiteRoomToken", "white-token-$id").put("startTime", course.optLong("startTime"))
                    .put("systemTime", System.currentTimeMillis()))
        }
    }
}
