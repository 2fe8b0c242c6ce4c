// Stands in for the phone sign-in SDK: its log reporter (nothing is reported).
package com.mobile.auth.gatewayauth

class PnsReporter {
    fun setLoggerEnable(enable: Boolean) {}
}
