package com.dorrerix.network

/**
 * The server answered, but its content could not be read as the expected data.
 */
class ParseDataException(message: String) : Exception(message)
