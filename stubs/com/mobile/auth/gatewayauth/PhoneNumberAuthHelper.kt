// Stands in for the phone sign-in SDK (one-key login with the phone's own number). The phone's number is
// the setting "key_one_key_mobile"; the environment check always passes (600024); the sign-in page is a
// plain dialog with the masked number, the login button (600000 with a token for that number, which the
// server stand-in's /login/oauth reads) and the app's own layout; backing out of it answers 700000.
package com.mobile.auth.gatewayauth

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrerix.base.BaseValue
import com.dorrerix.base.utils.toSecretMobile
import org.json.JSONObject

class PhoneNumberAuthHelper private constructor() {

    companion object {
        private val instance = PhoneNumberAuthHelper()

        fun getInstance(context: Context, listener: TokenResultListener): PhoneNumberAuthHelper =
            instance.also { it.listener = listener }
    }

    private var listener: TokenResultListener? = null
    private var xmlConfig: AuthRegisterXmlConfig? = null
    private var uiConfig = AuthUIConfig.Builder().create()
    private var page: Dialog? = null

    val reporter = PnsReporter()

    fun setAuthSDKInfo(secret: String) {}

    fun setAuthListener(listener: TokenResultListener?) {
        this.listener = listener
    }

    fun removeAuthRegisterXmlConfig() {
        xmlConfig = null
    }

    fun addAuthRegisterXmlConfig(config: AuthRegisterXmlConfig) {
        xmlConfig = config
    }

    fun setAuthUIConfig(config: AuthUIConfig) {
        uiConfig = config
    }

    fun checkEnvAvailable(type: Int) {
        answer(true, "600024", "终端支持认证")
    }

    fun getLoginToken(context: Context, timeout: Int) {
        val mobile = BaseValue.get("key_one_key_mobile", "13800000002")
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(context).apply { text = mobile.toSecretMobile() })
        layout.addView(Button(context).apply {
            text = uiConfig.logBtnText
            setOnClickListener { answer(true, "600000", "获取token成功", "pns-$mobile") }
        })
        xmlConfig?.let { config ->
            val view = LayoutInflater.from(context).inflate(config.layoutId, layout, false)
            layout.addView(view)
            config.delegate?.onViewCreated(view)
        }
        page = Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar).apply {
            setContentView(layout)
            setOnCancelListener { answer(false, "700000", "用户取消登录") }
            show()
        }
    }

    fun quitLoginPage() {
        page?.dismiss()
        page = null
    }

    private fun answer(success: Boolean, code: String, msg: String, token: String = "") {
        val json = JSONObject().put("code", code).put("msg", msg).put("token", token).toString()
        Handler(Looper.getMainLooper()).post {
            if (success) listener?.onTokenSuccess(json) else listener?.onTokenFailed(json)
        }
    }
}
