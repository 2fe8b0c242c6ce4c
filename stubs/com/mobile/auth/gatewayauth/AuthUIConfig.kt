// Stands in for the phone sign-in SDK: the look of its sign-in page. The stand-in page uses only the
// button text; the other settings are taken and left unused.
package com.mobile.auth.gatewayauth

class AuthUIConfig(val logBtnText: String) {
    class Builder {
        private var logBtnText = "本机号码一键登录"

        fun setLogBtnText(text: String) = apply { logBtnText = text }
        fun setStatusBarColor(color: Int) = this
        fun setNavHidden(hidden: Boolean) = this
        fun setLogoHidden(hidden: Boolean) = this
        fun setSloganHidden(hidden: Boolean) = this
        fun setLightColor(light: Boolean) = this
        fun setSwitchAccHidden(hidden: Boolean) = this
        fun setWebNavColor(color: Int) = this
        fun setWebNavTextColor(color: Int) = this
        fun setWebNavTextSize(size: Int) = this
        fun setWebNavReturnImgPath(path: String) = this
        fun setNumberSize(size: Int) = this
        fun setNumFieldOffsetY(offset: Int) = this
        fun setNumberColor(color: Int) = this
        fun setLogBtnTextColor(color: Int) = this
        fun setLogBtnTextSize(size: Int) = this
        fun setLogBtnHeight(height: Int) = this
        fun setLogBtnWidth(width: Int) = this
        fun setLogBtnMarginLeftAndRight(margin: Int) = this
        fun setLogBtnOffsetY(offset: Int) = this
        fun setLogBtnBackgroundPath(path: String) = this
        fun setVendorPrivacyPrefix(prefix: String) = this
        fun setVendorPrivacySuffix(suffix: String) = this
        fun setAppPrivacyOne(name: String, url: String) = this
        fun setAppPrivacyTwo(name: String, url: String) = this
        fun setAppPrivacyColor(base: Int, color: Int) = this
        fun setProtocolGravity(gravity: Int) = this
        fun setPrivacyTextSize(size: Int) = this
        fun setCheckBoxWidth(width: Int) = this
        fun setCheckBoxHeight(height: Int) = this
        fun setCheckedImgPath(path: String) = this
        fun setUncheckedImgPath(path: String) = this
        fun create() = AuthUIConfig(logBtnText)
    }
}
