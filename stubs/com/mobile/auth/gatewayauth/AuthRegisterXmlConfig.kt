// Stands in for the phone sign-in SDK: the app's own layout shown on its sign-in page.
package com.mobile.auth.gatewayauth

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

class AuthRegisterXmlConfig(val layoutId: Int, val delegate: AbstractPnsViewDelegate?) {
    class Builder {
        private var layoutId = 0
        private var delegate: AbstractPnsViewDelegate? = null

        fun setLayout(layoutId: Int, delegate: AbstractPnsViewDelegate) = apply {
            this.layoutId = layoutId
            this.delegate = delegate
        }

        fun build() = AuthRegisterXmlConfig(layoutId, delegate)
    }
}
