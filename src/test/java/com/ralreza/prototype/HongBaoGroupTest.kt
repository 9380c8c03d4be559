/*
 * Robolectric tests of the HongBao group screen against a MockWebServer. Each test queues envelope
 * answers, starts HongBaoGroupActivity, checks the path and protobuf body the screen sent, then
 * taps list rows. A tap posts qiangWenHao for that group: code 1 opens HongBaoListActivity with
 * the group, and other codes only toast a message.
 */
package com.ralreza.prototype

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ralreza.envelope
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.QiangWenHaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangWenHaoResponse
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.screen
import com.ralreza.serveApp
import com.ralreza.startedBy
import com.ralreza.waitUntil
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HongBaoGroupTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own server, and serveApp
     * repoints the app's NetModel at it.
     */
    private val server = MockWebServer().apply { serveApp() }
    /**
     * Now in Unix seconds, the unit the expire times are given in.
     */
    private val now = (System.currentTimeMillis() / 1000).toInt()

    @After
    fun tearDown() = server.shutdown()

    /** Opens the screen on these groups and waits for their rows. */
    private fun startScreen(vararg groups: HongBaoGroup): RecyclerView {
        // Queued before the activity is built, because the screen requests the group list while it
        // is being set up.
        server.enqueue(envelope(1, data = HongBaoGroup.HongBaoGroupListResponse.newBuilder().addAllGroups(groups.asList()).build()))
        val activity = Robolectric.buildActivity(HongBaoGroupActivity::class.java,
                startedBy { HongBaoGroupActivity.start(it, null) }).setup().get()
        assertEquals("/hongBao/getGroupList", server.takeRequest().path)
        val list = activity.screen().view as RecyclerView
        // Rows appear only after the answer from OkHttp's thread reaches the main looper, so the
        // test waits for them.
        waitUntil { list.childCount == groups.size }
        return list
    }

    /**
     * Queues the answer, taps the row and returns the qiangWenHao request that the tap sent.
     */
    private fun tapAndAnswer(list: RecyclerView, row: Int, answer: okhttp3.mockwebserver.MockResponse): QiangWenHaoRequest {
        server.enqueue(answer)
        list.getChildAt(row).performClick()
        val request = server.takeRequest()
        assertEquals("/hongBao/qiangWenHao", request.path)
        return QiangWenHaoRequest.parseFrom(request.body.readByteArray())
    }

    @Test
    fun listsGroupsWithRemainingSecondsAndOpensTheTappedOne() {
        val list = startScreen(HongBaoGroup.newBuilder().setGroupId(1).setName("A").setExpireTime(now + 60).build(),
                HongBaoGroup.newBuilder().setGroupId(2).setName("B").setExpireTime(now + 3600).build())
        // Either count is accepted because a second may pass between now and binding, e.g. now +
        // 60 shows as 60 or 59.
        assertTrue(Regex("A (59|60) 秒").matches((list.getChildAt(0) as TextView).text))
        assertTrue(Regex("B (3599|3600) 秒").matches((list.getChildAt(1) as TextView).text))

        // The tapped second row sends group id 2.
        assertEquals(2, tapAndAnswer(list, 1, envelope(1)).groupId)
        val started = (shadowOf(list.context as HongBaoGroupActivity))
        // The list screen starts only after the answer arrives.
        waitUntil { started.peekNextStartedActivity() != null }
        val intent = started.nextStartedActivity
        assertEquals(HongBaoListActivity::class.java.name, intent.component!!.className)
        // The group travels as its protobuf bytes under arg_hongbao_group.
        assertEquals("B", HongBaoGroup.parseFrom(intent.getByteArrayExtra("arg_hongbao_group")).name)
    }

    @Test
    fun queryRightShowsTheResponseOrTheError() {
        val list = startScreen(HongBaoGroup.newBuilder().setGroupId(1).setName("A").setExpireTime(now).build())
        // With code 0, the toast shows the response's message instead of opening the list.
        tapAndAnswer(list, 0, envelope(0, data = QiangWenHaoResponse.newBuilder().setMessage("come back at noon").build()))
        waitUntil { ShadowToast.getTextOfLatestToast() == "come back at noon" }
        // Any other code toasts the envelope's own message.
        tapAndAnswer(list, 0, envelope(4, "group closed"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "group closed" }
        // Neither answer started another screen.
        assertEquals(null, shadowOf(list.context as HongBaoGroupActivity).nextStartedActivity)
    }
}
