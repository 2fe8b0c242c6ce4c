/*
 * Stand-in for the maker's server, login part: login, the auth key, the push token and
 * logout. It also stands in for the SMS gateway, which is the console: /login/captcha prints the code it
 * "sends" and keeps it in data "captchas" until used. A login of a number no student has makes a new
 * student without a profile.
 */
package standin.server

import org.json.JSONObject
import java.util.UUID
import kotlin.random.Random

object LoginRoutes {
    fun register(server: StandInServer) {
        server.route("/login/captcha") { req ->
            val mobile = req.arg("mobile")
            if (req.arg("ticket").isEmpty()) throw ApiError("请先完成验证")
            if (!mobile.matches(Regex("1\\d{10}"))) throw ApiError("请输入正确手机号")
            val code = "%06d".format(Random.nextInt(1000000))
            server.data.optJSONObject("captchas") ?: server.data.put("captchas", JSONObject())
            server.data.getJSONObject("captchas").put(mobile, code)
            println("SMS to $mobile: 验证码 $code")
            null
        }
        server.route("/login/mobile") { req ->
            val mobile = req.arg("mobile")
            val captchas = server.data.optJSONObject("captchas") ?: JSONObject()
            if (captchas.optString(mobile).let { it.isEmpty() || it != req.arg("captcha") }) throw ApiError("验证码错误")
            captchas.remove(mobile)
            login(server, mobile)
        }
        server.route("/login/oauth") { req ->
            val token = req.arg("token")
            if (!token.startsWith("pns-")) throw ApiError("一键登录失败，请使用验证码登录")
            login(server, token.removePrefix("pns-"))
        }
        server.route("/login/auth/key") { "stand-in-auth-key" }
        server.route("/push/token") { req ->
            req.student().put("pushToken", req.arg("pushToken"))
            null
        }
        server.route("/logout") { req ->
            server.sessions.remove(req.token)
            null
        }
    }

    /** A session for the student with this number (a new one if none has it): {token, studentDTO}. */
    private fun login(server: StandInServer, mobile: String): JSONObject {
        val students = server.list("students")
        val student = (0 until students.length()).map { students.getJSONObject(it) }
            .find { it.optString("mobile") == mobile }
            ?: JSONObject().put("studentId", server.nextId().toString()).put("mobile", mobile).put("complete", false)
                .also { students.put(it) }
        val token = UUID.randomUUID().toString()
        server.sessions[token] = student
        return JSONObject().put("token", token).put("studentDTO", student)
    }
}
