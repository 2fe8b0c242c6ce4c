package com.dorrerix.network

/**
 * The request failed: no answer came back, or the server answered with an error code and message.
 */
class NetworkException(message: String, val code: Int = -1) : Exception(message)
