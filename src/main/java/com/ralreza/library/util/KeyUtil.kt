package com.ralreza.library.util

import android.util.Base64

object KeyUtil {

    /**
     * A key string for the given bytes: URL-safe Base64 on one line.
     */
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)

    /**
     * XORs each byte with the key, cycled; the same call undoes it.
     */
    @JvmStatic
    fun encrypt(key: IntArray, src: ByteArray): ByteArray =
            ByteArray(src.size) { (src[it].toInt() xor key[it % key.size]).toByte() }

    /**
     * XOR with the same key twice gives the source back. The key must be non-empty when src is, or
     * the modulo throws; only each key int's low 8 bits count.
     */
    @JvmStatic
    fun decrypt(key: IntArray, src: ByteArray): ByteArray = encrypt(key, src)
}
