/*
 * Robolectric tests of the HongBao list screen for group 3 against a MockWebServer. Opening the
 * screen asks /hongBao/getList with the group id. Scrolling to the bottom asks for the page after
 * the last id, and scrolling to the top asks /hongBao/getLeast from the first id and puts the
 * answer on top. Tapping a row posts /hongBao/qiang for its id. Error codes toast the server's
 * message, and data the parser rejects toasts the parse error.
 */
package com.ralreza.prototype

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.protobuf.ByteString
import com.ralreza.envelope
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoListRequest
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoListResponse
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.screen
import com.ralreza.serveApp
import com.ralreza.startedBy
import com.ralreza.waitUntil
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HongBaoListTest {

    private val server = MockWebServer().apply { serveApp() }

    @After
    fun tearDown() = server.shutdown()

    /**
     * A code-1 envelope holding one HongBao per id in the range.
     */
    private fun page(ids: IntRange) = envelope(1, data = HongBaoListResponse.newBuilder()
            .addAllHongBaos(ids.map { HongBao.newBuilder().setId(it).build() }).build())

    private fun startScreen(firstPage: IntRange): RecyclerView {
        server.enqueue(page(firstPage))
        val group = HongBaoGroup.newBuilder().setGroupId(3).setName("A").build()
        val activity = Robolectric.buildActivity(HongBaoListActivity::class.java,
                startedBy { HongBaoListActivity.start(it, null, group) }).setup().get()
        assertEquals(HongBaoListRequest.newBuilder().setGroupId(3).build(), takeRequest("/hongBao/getList", HongBaoListRequest.parser()))
        val list = activity.screen().view as RecyclerView
        // Waits for the adapter count and for at least one laid-out row, since the tests tap child
        // views.
        waitUntil { list.adapter.itemCount == firstPage.count() && list.childCount > 0 }
        return list
    }

    private fun <T> takeRequest(path: String, parser: com.google.protobuf.Parser<T>): T {
        val request = server.takeRequest()
        assertEquals(path, request.path)
        return parser.parseFrom(request.body.readByteArray())
    }

    @Test
    fun pagesPutsTheNewestOnTopAndGrabs() {
        val list = startScreen(101..112)

        // Queued first because the scroll to the end sends the next-page request at once.
        server.enqueue(page(113..113))
        list.scrollBy(0, 10000)
        // The next page is keyed by the last id shown: 112 for a first page of 101..112, so 12 + 1
        // = 13 items.
        assertEquals(112, takeRequest("/hongBao/getList", HongBaoListRequest.parser()).hongBaoId)
        waitUntil { list.adapter.itemCount == 13 }

        server.enqueue(envelope(1, data = HongBao.newBuilder().setId(120).build()))
        list.scrollBy(0, -10000)
        // The top fetch is keyed by the first id, 101. Item 120 then becomes row 0 and pushes 101
        // to row 1.
        assertEquals(101, takeRequest("/hongBao/getLeast", HongBaoListRequest.parser()).hongBaoId)
        waitUntil { (list.getChildAt(0) as TextView).text == "#120" }

        server.enqueue(envelope(1, data = QiangHongBaoResponse.newBuilder().setAmount(5).build()))
        // Row 1 now holds 101, so the grab carries 101 and the toast shows the amount.
        list.getChildAt(1).performClick()
        assertEquals(101, takeRequest("/hongBao/qiang", QiangHongBaoRequest.parser()).hongBaoId)
        waitUntil { ShadowToast.getTextOfLatestToast() == "抢到 5" }
    }

    @Test
    fun showsTheServersMessageOrTheUnreadableAnswer() {
        val list = startScreen(1..1)
        server.enqueue(envelope(6, "too late"))
        list.getChildAt(0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "too late" }

        // Code 1 with data the parser cannot read; the toast then carries the parser's error text.
        server.enqueue(envelope(1, "", ByteString.copyFrom(byteArrayOf(0x0F))))
        list.getChildAt(0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("invalid wire type") == true }
    }
}
