package com.ralreza.prototype

import com.ralreza.prototype.data.proto.InitDataProto
import com.ralreza.prototype.net.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.envelope
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetModelTest {

    private val server = MockWebServer()
    private val netModel = NetModel(OkHttpClient(), server.url("/api/").toString())
    private val results = LinkedBlockingQueue<Any>()

    private val callback = object : NetCallback {
        override fun onResponse(code: Int, msg: String?, data: ByteArray?, signature: String?) {
            results.add(listOf(code, msg, data, signature))
        }

        override fun onFailure(e: Exception) {
            results.add(e)
        }
    }

    private fun next() = results.poll(5, TimeUnit.SECONDS)

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postsToThePathAndReadsTheEnvelope() {
        val data = InitDataProto.InitDataResponse.newBuilder().setInterval(5).build()
        server.enqueue(envelope(3, "msg", data))
        netModel.post("reading/getItems", byteArrayOf(1, 2), object : com.ralreza.prototype.network.NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
                results.add(listOf(code, msg, data))
            }

            override fun onFailure(e: Exception) {
                results.add(e)
            }
        })
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/api/reading/getItems", request.path)
        assertArrayEquals(byteArrayOf(1, 2), request.body.readByteArray())
        val answer = next() as List<*>
        assertEquals(3, answer[0])
        assertEquals("msg", answer[1])
        assertEquals(data, InitDataProto.InitDataResponse.parseFrom(answer[2] as ByteArray))
    }

    @Test
    fun sendsTheKeyAndReportsFailures() {
        server.enqueue(envelope(1))
        netModel.request(server.url("/base/init").toString(), "k1", null, callback)
        assertEquals("k1", server.takeRequest().getHeader("key"))
        assertEquals("k1", (next() as List<*>)[3])

        server.enqueue(MockResponse().setResponseCode(500))
        netModel.request(server.url("/x").toString(), null, null, callback)
        assertEquals("HTTP 500", (next() as IOException).message)

        server.enqueue(MockResponse().setBody("not a protobuf envelope"))
        netModel.request(server.url("/x").toString(), null, null, callback)
        assertTrue(next() is IOException)

        server.enqueue(MockResponse().setBody("late").setBodyDelay(2, TimeUnit.SECONDS))
        netModel.request(server.url("/x").toString(), null, null, callback).cancel()
        assertEquals("Canceled", (next() as IOException).message)
    }
}
