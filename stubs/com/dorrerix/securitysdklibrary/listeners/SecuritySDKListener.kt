// Stands in for the maker's security library (captcha and secret decoding): the listener that gets the captcha ticket.
package com.dorrerix.securitysdklibrary.listeners

interface SecuritySDKListener {
    fun success(ticket: String)
}
