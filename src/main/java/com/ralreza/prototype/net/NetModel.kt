package com.ralreza.prototype.net

import com.ralreza.update.proto.ResponseProto
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * POSTs request bytes with OkHttp and reads each answer as a ResponseProto.Response envelope.
 */
open class NetModel(private val client: OkHttpClient) {

    /**
     * The key, when given, goes in the "key" header and comes back as the callback's signature.
     */
    fun request(url: String, key: String?, body: ByteArray?, callback: NetCallback): Cancelable {
        // A null body is sent as an empty one, still a POST with the protobuf type.
        val builder = Request.Builder().url(url).post(RequestBody.create(PROTOBUF, body ?: ByteArray(0)))
        if (key != null)
            builder.header("key", key)
        val call = client.newCall(builder.build())
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(e)

            override fun onResponse(call: Call, response: Response) {
                // an HTTP error, an unreadable envelope, or data that the callback can't read
                // fails the request
                try {
                    val envelope = response.use {
                        // A non-2xx status fails before the body is read; use closes the response
                        // either way.
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
                        ResponseProto.Response.parseFrom(it.body()!!.bytes())
                    }
                    // Called outside use, so the response is already closed when the callback
                    // runs. The key comes back as the signature.
                    callback.onResponse(envelope.code, envelope.message, envelope.data.toByteArray(), key)
                } catch (e: IOException) {
                    // Only IOExceptions come here. An unreadable envelope throws
                    // InvalidProtocolBufferException, which is one. Other exceptions are not
                    // caught.
                    callback.onFailure(e)
                }
            }
        })
        // Cancelling an enqueued call makes OkHttp report onFailure with an IOException instead of
        // onResponse.
        return Cancelable { call.cancel() }
    }

    companion object {
        private val PROTOBUF = MediaType.parse("application/x-protobuf")
    }
}
