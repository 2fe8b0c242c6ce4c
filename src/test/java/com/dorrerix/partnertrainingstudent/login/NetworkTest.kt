/*
 * Checks how DealWithResponseUtil handles response bodies and which failure types Network raises.
 * deal feeds a hand-built HTTP 200 response through dealWithResponse, with a Continuation that
 * records its result and a callback that records the body it is given, then idles the main looper
 * so toasts posted there run before returning. A null result paired with the body means the body
 * reached the parse callback; a failed result means the continuation was resumed with an
 * exception.
 */
package com.dorrerix.partnertrainingstudent.login

import android.os.Looper
import com.dorrerix.base.BaseValue
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.partnertrainingstudent.TestServer
import com.dorrerix.partnertrainingstudent.entity.LoginEntity
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.net.ServerSocket
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    /** What dealWithResponse does with a body: the continuation's result, or what parseData was given. */
    private fun deal(body: String): Pair<Result<Any?>?, String?> {
        var result: Result<Any?>? = null
        var parsed: String? = null
        val response = Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(body.toResponseBody()).build()
        DealWithResponseUtil.dealWithResponse(response, Continuation<Any?>(EmptyCoroutineContext) { result = it }, true) {
            parsed = it
        }
        shadowOf(Looper.getMainLooper()).idle()
        return result to parsed
    }

    @Test
    fun responseRules() {
        val success = """{"code":0,"message":"ok","data":{"token":"t"}}"""
        // Code 0 passes the whole body to the callback and leaves the continuation untouched.
        assertEquals(null to success, deal(success))

        // A non-zero code fails with a NetworkException carrying the message and also shows it as
        // a toast.
        val (error, _) = deal("""{"code":1,"message":"验证码错误"}""")
        assertEquals("验证码错误", (error!!.exceptionOrNull() as NetworkException).message)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

        // A body that is not JSON fails with ParseDataException and never reaches the callback.
        val (notJson, parsed) = deal("<html>Bad Gateway</html>")
        assertTrue(notJson!!.exceptionOrNull() is ParseDataException)
        assertNull(parsed)

        // A missing data field is no error at this stage; the body still goes to the callback.
        val noData = """{"code":0,"message":"ok"}"""
        assertEquals(null to noData, deal(noData))
    }

    @Test
    fun dataAbsentAndTransportFailure() = runBlocking {
        TestServer.start()
        // /logout answers without data: the whole envelope is no LoginEntity
        assertTrue(runCatching { Network.post<LoginEntity>("/logout") }.exceptionOrNull() is ParseDataException)
        StandInServer.stop()

        // Binds an ephemeral port and closes it at once, leaving a port with nothing listening, so
        // the call fails to connect and surfaces as NetworkException.
        val closedPort = ServerSocket(0).use { it.localPort }
        BaseValue.save("key_base_url", "http://localhost:$closedPort")
        assertTrue(runCatching { Network.postOnly("/logout") }.exceptionOrNull() is NetworkException)
    }
}
