/*
 * Adds the base address to each path and adapts the net package's callback to the presenters'
 * NetCallback, sending no key header.
 */
package com.ralreza.prototype.network

import okhttp3.OkHttpClient

/**
 * The presenters' NetModel: a path is posted to the base address plus the path.
 */
class NetModel(client: OkHttpClient, private val baseUrl: String) : com.ralreza.prototype.net.NetModel(client) {

    /**
     * Plain concatenation: "base/" plus "hongBao/getList" gives "base/hongBao/getList", so a path
     * that starts with a slash would give a double slash.
     */
    fun request(path: String, body: ByteArray?, callback: NetCallback): Cancelable =
            request(baseUrl + path, null, body, object : com.ralreza.prototype.net.NetCallback {
                // signature echoes the key, which is null here, and is passed on as cacheKey.
                override fun onResponse(code: Int, msg: String?, data: ByteArray?, signature: String?) =
                        callback.onSuccess(code, msg, data, signature)

                override fun onFailure(e: Exception) = callback.onFailure(e)
            })

    fun post(path: String, body: ByteArray?, callback: NetCallback) = request(path, body, callback)
}
