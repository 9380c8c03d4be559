/*
 * Robolectric tests of the reading detail screen, started with a Route whose payload is a
 * ReadingItem. The test expects the screen to show the title, load the item's URL in the WebView,
 * request /reading/getTask with the item id and show its content. The submit button posts
 * /reading/submit and toasts the reply. Back walks the page history before finishing, and an error
 * code toasts the server's message.
 */
package com.ralreza.prototype

import android.webkit.WebView
import android.widget.TextView
import com.ralreza.envelope
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.serveApp
import com.ralreza.startedBy
import com.ralreza.waitUntil
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReadDetailTest {

    private val server = MockWebServer().apply { serveApp() }

    @After
    fun tearDown() = server.shutdown()

    private fun startScreen(): ReadDetailActivity {
        val item = ReadTaskProto.ReadingItem.newBuilder().setItemId(7).setTitle("Spring").setBasicUrl("https://example.com/7").build()
        // The item travels as the bytes of the route's payload.
        val route = RouteProto.Route.newBuilder().setPayload(item.toByteString()).build()
        return Robolectric.buildActivity(ReadDetailActivity::class.java, startedBy { ReadDetailActivity.start(it, route) }).setup().get()
    }

    @Test
    fun showsThePageAndTaskAndSubmitsIt() {
        // Both answers are queued up front because MockWebServer answers in queue order: getTask
        // is requested during setup, and submit is requested later on the tap.
        server.enqueue(envelope(1, data = ReadTaskProto.ReadingTask.newBuilder().setContent("Read to the end").build()))
        server.enqueue(envelope(1, data = ReadTaskProto.SubmitTaskResponse.newBuilder().setMessage("+10").build()))
        val activity = startScreen()
        assertEquals("Spring", activity.findViewById<TextView>(R.id.title).text)
        val web = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("https://example.com/7", shadowOf(web).lastLoadedUrl)
        // takeRequest blocks until the background call arrives, so the path check cannot run ahead
        // of the request.
        val getTask = server.takeRequest()
        assertEquals("/reading/getTask", getTask.path)
        assertEquals(7, ReadTaskProto.GetTaskRequest.parseFrom(getTask.body.readByteArray()).id)
        waitUntil { activity.findViewById<TextView>(R.id.task).text == "Read to the end" }

        activity.findViewById<TextView>(R.id.submit).performClick()
        val submit = server.takeRequest()
        assertEquals("/reading/submit", submit.path)
        assertEquals(7, ReadTaskProto.SubmitTaskRequest.parseFrom(submit.body.readByteArray()).id)
        waitUntil { ShadowToast.getTextOfLatestToast() == "+10" }

        // Back walks the page's history first, then leaves the screen.
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(web).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showsTheServersMessageOnError() {
        // The getTask request gets code 3, and its message becomes the toast.
        server.enqueue(envelope(3, "task closed"))
        startScreen()
        waitUntil { ShadowToast.getTextOfLatestToast() == "task closed" }
    }
}
