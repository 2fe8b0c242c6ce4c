/*
 * Runs a phone-number login in two steps and a token login, then stores the session that either
 * login returns. sendCaptcha saves the number in the mobile field and posts it with a ticket.
 * login must come after sendCaptcha because it sends that saved number rather than taking one as
 * an argument. login and oneKeyLogin each wrap an async OkHttp POST in
 * suspendCancellableCoroutine, parse the reply into a LoginEntity with Moshi, and hand it to
 * loginSuccess. All work is launched in viewModelScope, so it is tied to this ViewModel's
 * lifetime.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.Network
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.network.call.PostNetworkCall
import com.dorrerix.partnertrainingstudent.entity.LoginEntity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import kotlin.Result

class LoginViewModel : ViewModel() {

    /**
     * Written by sendCaptcha and read by login; it starts empty, so a login before any sendCaptcha
     * sends an empty mobile.
     */
    private var mobile = ""

    fun sendCaptcha(
        mobile: String,
        ticket: String,
        success: () -> Unit,
        error: () -> Unit,
    ) {
        // Saved before the request is launched, so the number is kept even if the captcha request
        // fails.
        this.mobile = mobile
        viewModelScope.launchSafe(error = {
            error()
        }) {
            val body = mapOf(
                "mobile" to mobile,
                "ticket" to ticket
            )
            // The response is not read; success below runs only if postOnly returns instead of
            // throwing.
            Network.postOnly("/login/captcha", body)
            success()
        }
    }

    fun login(
        captcha: String,
        success: () -> Unit,
    ) {
        // Unlike sendCaptcha, no error callback is passed, so the caller only hears about success.
        viewModelScope.launchSafe {
            val body = mapOf(
                "mobile" to this@LoginViewModel.mobile,
                "deviceType" to BaseValue.deviceType,
                "captcha" to captcha
            )
            val networkCall: NetworkCall = PostNetworkCall("/login/mobile", body)
            // The coroutine suspends here until one of the two callbacks below resumes it with a
            // LoginEntity or a failure.
            val entity = suspendCancellableCoroutine<LoginEntity> { continuation ->
                val okCall = networkCall.createCall()
                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null IOException message becomes an empty string.
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The lambda receives the body as text and resumes the continuation
                        // itself, with either a parsed entity or a ParseDataException.
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) {
                            try {
                                val adapter = Moshi.Builder().build().adapter(LoginEntity::class.java)
                                // Malformed JSON throws here and ends up in the catch below. For
                                // example, with {"data":{"token":"x"}} the inner object's text is
                                // parsed, and with a missing or null "data" the whole body is
                                // parsed.
                                val json = JSONObject(it)
                                // The payload sits under "data" when present, otherwise the whole body is used
                                val data = if (!json.isNull("data")) json.optString("data") else it
                                if (LoginEntity::class.java == String::class.java) {
                                    continuation.resumeWith(Result.success(data as LoginEntity))
                                } else {
                                    Timber.d("parseData,json")
                                    val parsed = adapter.fromJson(data)
                                    Timber.d("parseData,t")
                                    // Moshi returns null for a JSON null such as {"data":null,...}
                                    // falling back to a body it cannot map. The exception thrown
                                    // here is caught by the catch below and wrapped again with the
                                    // parseData2 text.
                                    if (parsed == null) {
                                        throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $it")
                                    }
                                    continuation.resumeWith(Result.success(parsed))
                                }
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWith(
                                    Result.failure(
                                        ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: ${e.message ?: ""} content: $it")
                                    )
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cleared, also
                // cancels the OkHttp request that is still in flight.
                continuation.invokeOnCancellation {
                    if (!okCall.isCanceled()) {
                        okCall.cancel()
                    }
                }
            }
            // Reached only on success; a resumed failure is thrown at the suspension point
            // instead.
            loginSuccess(entity, success)
        }
    }

    /**
     * The token is saved first, then the user, and only then is the callback called, so success
     * sees both already stored.
     */
    private fun loginSuccess(entity: LoginEntity, success: () -> Unit) {
        BaseValue.saveToken(entity.token)
        UserUtil.saveUser(entity.studentDTO)
        success()
    }

    /**
     * Sends the given token to /login/oauth with no mobile number, so it does not depend on
     * sendCaptcha.
     */
    fun oneKeyLogin(
        token: String,
        success: () -> Unit,
    ) {
        viewModelScope.launchSafe {
            val body = mapOf(
                "deviceType" to BaseValue.deviceType,
                "token" to token
            )
            val networkCall: NetworkCall = PostNetworkCall("/login/oauth", body)
            // This bridges the callback in the same way as login: the same failure mapping, the
            // same "data" unwrapping and the same null and exception handling.
            val entity = suspendCancellableCoroutine<LoginEntity> { continuation ->
                val okCall = networkCall.createCall()
                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWith(Result.failure(NetworkException(e.message ?: "")))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) {
                            try {
                                val adapter = Moshi.Builder().build().adapter(LoginEntity::class.java)
                                val json = JSONObject(it)
                                // The payload sits under "data" when present, otherwise the whole body is used
                                val data = if (!json.isNull("data")) json.optString("data") else it
                                if (LoginEntity::class.java == String::class.java) {
                                    continuation.resumeWith(Result.success(data as LoginEntity))
                                } else {
                                    Timber.d("parseData,json")
                                    val parsed = adapter.fromJson(data)
                                    Timber.d("parseData,t")
                                    if (parsed == null) {
                                        throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $it")
                                    }
                                    continuation.resumeWith(Result.success(parsed))
                                }
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWith(
                                    Result.failure(
                                        ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: ${e.message ?: ""} content: $it")
                                    )
                                )
                            }
                        }
                    }
                })
                // Cancelling the scope here cancels the request, as in login.
                continuation.invokeOnCancellation {
                    if (!okCall.isCanceled()) {
                        okCall.cancel()
                    }
                }
            }
            // Both login paths finish through the same token and user storage.
            loginSuccess(entity, success)
        }
    }
}
