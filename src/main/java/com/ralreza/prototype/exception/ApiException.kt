package com.ralreza.prototype.exception

/**
 * An answer whose code is not a success; the message is the server's.
 */
class ApiException(val code: Int, msg: String?) : Exception(msg)
