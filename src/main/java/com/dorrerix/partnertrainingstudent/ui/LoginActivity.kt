/*
 * Runs the sign-in screen, which offers SMS-code login and a one-key login through
 * PhoneNumberAuthHelper. For the SMS path, clickSendCaptcha passes a SecuritySDK captcha ticket to
 * LoginViewModel.sendCaptcha, which leads to a 60-second resend countdown; clickLoginBtn then
 * sends the captcha to LoginViewModel.login. For the one-key path, initOneKeyLogin fetches and
 * decrypts an SDK key, configures the helper's page and checks the environment; oneKeyLogin then
 * requests a token and hands it to LoginViewModel.oneKeyLogin. Both paths end in loginSuccess, and
 * authHelper is the state shared by the one-key methods, loginSuccess and onDestroy.
 */
package com.dorrerix.partnertrainingstudent.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.isMobile
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toColor
import com.dorrerix.base.utils.toast
import com.dorrerix.network.CommonNetwork
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.partnertrainingstudent.viewmodel.LoginViewModel
import com.dorrerix.securitysdklibrary.SecuritySDK
import com.dorrerix.securitysdklibrary.listeners.SecuritySDKListener
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.delay
import timber.log.Timber

class LoginActivity : BaseActivity(R.layout.activity_login) {

    companion object {
        /**
         * Intent extra read by isFromMine; when it is true, loginSuccess closes this screen
         * without opening another one.
         */
        const val EXTRA_IS_FROM_MINE = "extra_is_from_mine"
        /**
         * Intent extra whose value is sent as the "path" attribute of each login UMengEvent; it is
         * null when the caller leaves it out.
         */
        const val EXTRA_UMENG_PATH = "umeng_path"
    }

    private val viewModel by viewModels<LoginViewModel>()

    private val isFromMine by lazy {
        intent.getBooleanExtra(EXTRA_IS_FROM_MINE, false)
    }

    private val umengPath by lazy {
        intent.getStringExtra(EXTRA_UMENG_PATH)
    }

    /**
     * Set in initOneKeyLogin and replaced in oneKeyLogin; it stays null until the key fetch in
     * initOneKeyLogin completes, so every use goes through a safe call.
     */
    private var authHelper: PhoneNumberAuthHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initView wires up the SMS form first; initOneKeyLogin then starts its network work in a
        // coroutine, so the form can be used before the one-key helper exists.
        initView()
        initOneKeyLogin()
    }

    private fun initView() {
        tvSendBtn.setSafeOnClickListener {
            clickSendCaptcha()
        }

        loginBtn.setSafeOnClickListener {
            clickLoginBtn()

            // Logged on every tap, including taps that clickLoginBtn rejects because the box is
            // unticked or the captcha is empty.
            UMengEvent(this, "login", mapOf("path" to umengPath, "way" to "code"))
        }

        // Both watchers re-run checkCanClickLogin on every edit, so the login button follows the
        // two fields as the user types.
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkCanClickLogin()
            }
        })

        etCaptcha.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkCanClickLogin()
            }
        })

        initPrivacy()

        // The agreement state lives in checkbox.isSelected and is toggled by a separate click
        // view; clickLoginBtn reads this flag.
        checkboxClickView.setOnClickListener {
            checkbox.isSelected = !checkbox.isSelected
        }
    }

    private fun initPrivacy() {
        // Without LinkMovementMethod the ClickableSpans below would be drawn but would not receive
        // taps.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()

        val spb = SpannableStringBuilder()
        spb.append("我已阅读并同意")

        // Each clickable term opens its document in WebViewActivity and is drawn in the accent
        // colour without an underline.
        spb.append("用户协议", object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.launch(this@LoginActivity, "https://legal.example/user-agreement")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorAccent)
                ds.isUnderlineText = false
            }

        }, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spb.append("、")
        spb.append("隐私政策", object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.launch(this@LoginActivity, "https://legal.example/privacy-policy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorAccent)
                ds.isUnderlineText = false
            }

        }, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Wrapped in an immutable SpannedString, so the text view is given a fixed copy of the
        // built text and its spans.
        tvPrivacy.text = SpannedString(spb)
    }

    /**
     * Proceeds only when the box is ticked and the trimmed captcha is non-empty; loginSuccess is
     * handed to the view model as the completion callback.
     */
    private fun clickLoginBtn() {
        if (!checkbox.isSelected) {
            this.toast("请勾选隐私协议")
            return
        }

        val captcha = etCaptcha.text.toString().trim()
        if (captcha.isEmpty()) {
            this.toast("验证码为空")
            return
        }
        viewModel.login(captcha, ::loginSuccess)
    }

    /**
     * isMobile gates the request. For a valid number the loading state is shown, SecuritySDK runs
     * its captcha for the "sms_code" scene, and the resulting ticket is forwarded with the mobile
     * number to sendCaptcha.
     */
    private fun clickSendCaptcha() {
        val mobile = etMobile.text.toString().trim()
        if (mobile.isMobile()) {
            setLoading(true)

            val scene = "sms_code"
            SecuritySDK.doCaptcha(this, scene, object : SecuritySDKListener {
                override fun success(ticket: String) {
                    // sendCaptchaSuccess starts the countdown; the trailing block, run on the
                    // lifecycle scope, clears the loading state after a 100 ms delay.
                    viewModel.sendCaptcha(mobile, ticket, ::sendCaptchaSuccess) {
                        lifecycleScope.launchSafe {
                            delay(100)
                            setLoading(false)
                        }
                    }
                }
            }, mobile)
        } else {
            this.toast("请输入正确手机号")
        }
    }

    /**
     * Both fields are trimmed, so input made only of spaces counts as empty: a mobile of "  " with
     * any captcha leaves the button disabled with the disabled background.
     */
    private fun checkCanClickLogin() {
        val mobile = etMobile.text.toString().trim()
        val captcha = etCaptcha.text.toString().trim()
        if (mobile.isNotEmpty() && captcha.isNotEmpty()) {
            loginBtn.isEnabled = true
            loginBtn.setBackgroundResource(R.drawable.btn_enable_bg)
        } else {
            loginBtn.isEnabled = false
            loginBtn.setBackgroundResource(R.drawable.btn_disable_bg)
        }
    }

    /**
     * Disables the send button for the countdown, so no second code can be requested until it
     * finishes.
     */
    private fun sendCaptchaSuccess() {
        tvSendBtn.isEnabled = false
        tvSendBtn.setBackgroundResource(R.drawable.btn_disable_bg)
        tvSendBtn.setTextColor(Color.WHITE)
        setLoading(false)

        lifecycleScope.launchSafe {
            // it runs from 0 to 59, so the label shows 60s down to 1s, one second apart. After the
            // final one-second wait at it == 59, the label, enabled state and colours are
            // restored. Because the loop runs on lifecycleScope, it stops if the activity is
            // destroyed.
            repeat(60) {
                tvSendBtn.text = "${60 - it}s"
                delay(1000)

                if (it == 59) {
                    tvSendBtn.text = "发送验证码"
                    tvSendBtn.isEnabled = true
                    tvSendBtn.setBackgroundResource(R.drawable.login_btn_bg)
                    tvSendBtn.setTextColor("#4B4F5A".toColor())
                }
            }
        }
    }

    /**
     * When the screen was opened with isFromMine, this only closes the page. Otherwise it opens
     * MainActivity if the stored user is complete and InfoActivity if not, and it opens nothing
     * when getUser returns null.
     */
    private fun loginSuccess() {
        if (!isFromMine) {
            UserUtil.getUser()?.let {
                if (it.complete) {
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    startActivity(Intent(this, InfoActivity::class.java))
                }
            }
        }

        // Dismisses the helper's one-key page, if there is one, before this activity finishes.
        authHelper?.quitLoginPage()
        finish()
    }

    /**
     * ↓↓↓↓↓ 一键登录相关 ↓↓↓↓↓
     */

    private fun initOneKeyLogin() {
        tvSwitch.setOnClickListener {
            oneKeyLogin()
        }

        // The SDK key is fetched over the network and decrypted with SecuritySDK before the helper
        // is built, so authHelper stays null until this coroutine reaches getInstance.
        lifecycleScope.launchSafe {
            val authSecret = CommonNetwork.getAuthKey()
            val authKey = SecuritySDK.decrypt(authSecret)

            authHelper = PhoneNumberAuthHelper.getInstance(this@LoginActivity, object : TokenResultListener {
                override fun onTokenSuccess(s: String) {
                    Timber.d("onKeyLogin onTokenSuccess: $s")
                    val tokenRet = TokenRet.fromJson(s)
                    // This listener reacts only to code "600024", which can come back from the
                    // environment check below, and then starts oneKeyLogin automatically; every
                    // other result is logged and otherwise ignored.
                    if (tokenRet.code == "600024") {
                        oneKeyLogin()
                    }
                }

                override fun onTokenFailed(s: String) {

                }
            })

            authHelper?.apply {
                // Removing any earlier XML config before adding this one leaves a single custom
                // layout registered on the page.
                removeAuthRegisterXmlConfig()
                addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.activity_login_one_key, object : AbstractPnsViewDelegate() {
                        override fun onViewCreated(view: View) {
                            // In the custom one-key layout, tvSendBtn closes the one-key page
                            // instead of sending a code.
                            view.findViewById<TextView>(R.id.tvSendBtn).setOnClickListener {
                                authHelper?.quitLoginPage()
                            }
                        }
                    })
                    .build())

                setAuthUIConfig(AuthUIConfig.Builder()
                    .setStatusBarColor(Color.WHITE)
                    .setNavHidden(true)
                    .setLogoHidden(true)
                    .setSloganHidden(true)
                    .setLightColor(true)
                    .setSwitchAccHidden(true)
                    .setWebNavColor(Color.WHITE)
                    .setWebNavTextColor(Color.parseColor("#333333"))
                    .setWebNavTextSize(16)
                    .setWebNavReturnImgPath("title_back")
                    .setNumberSize(20)
                    .setNumFieldOffsetY(230)
                    .setNumberColor(Color.parseColor("#2C2E34"))
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnTextSize(17)
                    .setLogBtnHeight(52)
                    .setLogBtnWidth(320)
                    .setLogBtnMarginLeftAndRight(28)
                    .setLogBtnOffsetY(270)
                    .setLogBtnBackgroundPath("btn_enable_bg")
                    .setVendorPrivacyPrefix("《")
                    .setVendorPrivacySuffix("》")
                    .setAppPrivacyOne("《用户协议》", "https://legal.example/user-agreement")
                    .setAppPrivacyTwo("《隐私协议》", "https://legal.example/privacy-policy")
                    .setAppPrivacyColor(Color.parseColor("#C8C8C8"), ContextCompat.getColor(this@LoginActivity, R.color.colorAccent))
                    .setProtocolGravity(Gravity.CENTER_VERTICAL)
                    .setPrivacyTextSize(11)
                    .setCheckBoxWidth(16)
                    .setCheckBoxHeight(16)
                    .setCheckedImgPath("radiobtn_on")
                    .setUncheckedImgPath("radiobtn_off")
                    .setProtocolGravity(Gravity.CENTER) // 协议文字居中
                    .create()
                )
                // 日志上报
                reporter.setLoggerEnable(true)
                // 设置认证 SDK 密钥
                setAuthSDKInfo(authKey)
                // Called last, after the key and the UI config are set; its result arrives through
                // the listener registered above.
                checkEnvAvailable(2)
            }
        }
    }

    /**
     * Reached from tvSwitch, or automatically from the environment check. getInstance is called
     * with a new listener, and its result replaces authHelper before a token is requested.
     */
    private fun oneKeyLogin() {
        val instance = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                val tokenRet = TokenRet.fromJson(s)
                Timber.d("onKeyLogin onTokenSuccess1: ${tokenRet.code}")
                // Only code "600000" leads to a login with the returned token; other success codes
                // are logged and otherwise ignored.
                when (tokenRet.code) {
                    "600000" -> {
                        viewModel.oneKeyLogin(tokenRet.token, ::loginSuccess)

                        UMengEvent(this@LoginActivity, "login", mapOf("path" to umengPath, "way" to "oneclick"))
                    }
                }
            }

            override fun onTokenFailed(s: String) {
                Timber.d("onKeyLogin onTokenFailed1: $s")
                val tokenRet = TokenRet.fromJson(s)
                // Code "700000" closes this activity; any other failure shows the SDK's message as
                // a toast.
                when (tokenRet.code) {
                    "700000" -> finish()
                    else -> this@LoginActivity.toast(tokenRet.msg)
                }
            }
        })
        authHelper = instance
        instance?.getLoginToken(this, 5000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sign-in helper is shared, so it lets go of this screen's listener and layout.
        authHelper?.setAuthListener(null)
        authHelper?.removeAuthRegisterXmlConfig()
    }
}
