package com.ralreza.update

/**
 * The update server's refusal; the message is the server's.
 */
class UpdateException(message: String?) : Exception(message)
