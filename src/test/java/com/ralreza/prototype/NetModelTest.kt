/*
 * Tests NetModel directly against a MockWebServer. Each callback result goes into a blocking queue
 * so that the test thread can wait on OkHttp's threads. A request sends its key as the key header
 * and its bytes as the body. A readable envelope comes back as code, message, data and the
 * request's key. An HTTP error, an unparseable body and a cancelled call all reach onFailure as an
 * IOException.
 */
package com.ralreza.prototype

import com.ralreza.prototype.data.proto.InitDataProto
import com.ralreza.prototype.net.NetCallback
import com.ralreza.prototype.net.NetModel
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
    private val netModel = NetModel(OkHttpClient())
    private val results = LinkedBlockingQueue<Any>()

    private val callback = object : NetCallback {
        override fun onResponse(code: Int, msg: String?, data: ByteArray?, signature: String?) {
            results.add(listOf(code, msg, data, signature))
        }

        override fun onFailure(e: Exception) {
            results.add(e)
        }
    }

    /**
     * Waits up to five seconds for the next result; null means nothing arrived.
     */
    private fun next() = results.poll(5, TimeUnit.SECONDS)

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun readsTheEnvelopeAndReportsFailures() {
        val data = InitDataProto.InitDataResponse.newBuilder().setInterval(5).build()
        server.enqueue(envelope(3, "msg", data))
        netModel.request(server.url("/base/init").toString(), "k1", byteArrayOf(1, 2), callback)
        val request = server.takeRequest()
        assertEquals("k1", request.getHeader("key"))
        assertArrayEquals(byteArrayOf(1, 2), request.body.readByteArray())
        val answer = next() as List<*>
        // The fourth callback argument returns the key the request was sent with.
        assertEquals(listOf(3, "msg", "k1"), listOf(answer[0], answer[1], answer[3]))
        assertEquals(data, InitDataProto.InitDataResponse.parseFrom(answer[2] as ByteArray))

        server.enqueue(MockResponse().setResponseCode(500))
        netModel.request(server.url("/x").toString(), null, null, callback)
        assertEquals("HTTP 500", (next() as IOException).message)

        server.enqueue(MockResponse().setBody("not a protobuf envelope"))
        netModel.request(server.url("/x").toString(), null, null, callback)
        assertTrue(next() is IOException)

        server.enqueue(MockResponse().setBody("late").setBodyDelay(2, TimeUnit.SECONDS))
        // The body is delayed two seconds, so the cancel lands before the answer and OkHttp
        // reports Canceled.
        netModel.request(server.url("/x").toString(), null, null, callback).cancel()
        assertEquals("Canceled", (next() as IOException).message)
    }
}
