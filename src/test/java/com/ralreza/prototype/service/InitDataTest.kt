/*
 * Robolectric tests of the periodic init-data fetch, run through both ScheduleService and
 * InitDataManager. An interceptor sends every init request to a MockWebServer, and the main
 * looper's clock is advanced by hand so timing is checked to the millisecond. A fetch repeats
 * after the interval from the last answer, retries ten seconds after a failure, is saved to the
 * app's dataStore and ends on stop. Saved init data is sent back, encoded, as the key of a later
 * fetch.
 */
package com.ralreza.prototype.service

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.protobuf.ByteString
import com.ralreza.app
import com.ralreza.envelope
import com.ralreza.library.util.KeyUtil
import com.ralreza.prototype.data.proto.InitDataProto.InitDataResponse
import com.ralreza.prototype.network.NetModel
import com.ralreza.waitUntil
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InitDataTest {

    private val server = MockWebServer()

    /** Sends the init URL that the code names to the server on this machine. */
    private val client = OkHttpClient.Builder().addInterceptor {
        // Keeps the path and query but takes the scheme, host and port from the mock server,
        // whatever base URL the code used.
        val url = it.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        it.proceed(it.request().newBuilder().url(url).build())
    }.build()

    init {
        // Runs for each test instance, so each test's NetModel uses its own server and client.
        app.netModel = NetModel(client, server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    private fun initData(interval: Int) = InitDataResponse.newBuilder().setInterval(interval).build()

    /** Answers the next init request and waits until its callback has run; returns the request's key. */
    private fun answer(response: MockResponse): String? {
        server.enqueue(response)
        val request = server.takeRequest()
        assertEquals("/base/init?id=com.ralreza.news.haitukx&os=2", request.path)
        // No running calls means the answer has been handled by its callback, so dataStore and
        // timers reflect it.
        waitUntil { client.dispatcher().runningCallsCount() == 0 }
        return request.getHeader("key")
    }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))


    @Test
    fun scheduleServiceFetchesSavesPollsAndStops() {
        ScheduleService.start(app)
        val intent = shadowOf(app).nextStartedService
        // Robolectric does not run started services by itself, so the test builds one from the
        // captured intent and delivers the start command.
        val service = Robolectric.buildService(ScheduleService::class.java, intent).create().startCommand(0, 1)
        // The first fetch sends no key header.
        assertNull(answer(envelope(1, data = initData(60_000))))
        assertEquals(60_000, app.dataStore.getInitData()!!.interval)

        // With an interval of 60_000 ms, only one request exists after 59_000 ms, and the second
        // goes out at 60_000.
        idleFor(59_000)
        assertEquals(1, server.requestCount)
        idleFor(1_000)
        answer(envelope(1, data = initData(60_000)))

        ScheduleService.stop(app)
        // The stop intent arrives as a second start command, after which the service has stopped
        // itself; 120 s later there are still only two requests.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        idleFor(120_000)
        assertEquals(2, server.requestCount)

        // A new service keys its fetch by the init data that it reads back.
        Robolectric.buildService(ScheduleService::class.java, intent).create().startCommand(0, 1)
        // The key must equal KeyUtil.encode of the saved init data's bytes.
        assertEquals(KeyUtil.encode(initData(60_000).toByteArray()), answer(envelope(1, data = initData(60_000))))
    }

    @Test
    fun initDataManagerTellsTheUiHandlerUntilStopped() {
        val loaded = mutableListOf<Int>()
        val manager = InitDataManager(app.netModel, app.dataStore)
        manager.start(Handler(Looper.getMainLooper()) { msg: Message -> loaded.add(msg.what) })
        answer(envelope(1, data = initData(1_000)))
        waitUntil { loaded == listOf(InitDataManager.MSG_INIT_DATA_LOADED) }

        manager.stop()
        idleFor(60_000)
        assertEquals(1, server.requestCount)

        // stopped while a fetch is under way and started again, it polls on once that fetch is answered
        manager.start(null)
        manager.stop()
        manager.start(null)
        // The answered fetch is request 2, and request 3 follows once the 1_000 ms interval it
        // returned has passed.
        answer(envelope(1, data = initData(1_000)))
        idleFor(1_000)
        waitUntil { server.requestCount == 3 }
    }

    @Test
    fun failedFetchesRetryAfterTenSeconds() {
        val manager = InitDataManager(app.netModel, app.dataStore)
        manager.start(null)
        answer(MockResponse().setResponseCode(500))
        // 9_999 ms after the failure there is still one request, and one more millisecond brings
        // the retry.
        idleFor(9_999)
        assertEquals(1, server.requestCount)
        idleFor(1)
        // so does an answer whose data can't be read
        answer(envelope(1, "", ByteString.copyFromUtf8("not init data")))
        idleFor(10_000)
        waitUntil { server.requestCount == 3 }
        answer(envelope(1, data = initData(30_000)))
        assertEquals(30_000, app.dataStore.getInitData()!!.interval)
    }
}
