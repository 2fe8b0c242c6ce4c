// Stands in for the phone sign-in SDK: the app's hook into its own views on the sign-in page.
package com.mobile.auth.gatewayauth.ui

import android.view.View

abstract class AbstractPnsViewDelegate {
    abstract fun onViewCreated(view: View)
}
