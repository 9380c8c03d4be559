/*
 * Robolectric tests of the reading task list. The launcher intent must open ReadTaskActivity
 * showing ReadTaskFragment. Items from /reading/getItems are listed by title. Tapping one opens a
 * tips dialog whose btn2 starts ReadDetailActivity with that item wrapped in a Route. An error
 * code toasts the server's message.
 */
package com.ralreza.prototype

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ralreza.app
import com.ralreza.envelope
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.prototype.readtask.ReadTaskFragment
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
class ReadTaskTest {

    private val server = MockWebServer().apply { serveApp() }

    @After
    fun tearDown() = server.shutdown()

    private fun startScreen() = Robolectric.buildActivity(ReadTaskActivity::class.java,
            startedBy { ReadTaskActivity.start(it, null) }).setup().get()

    @Test
    fun launcherOpensTheReadingTasks() {
        // An empty success answer, so the list request made during setup is answered.
        server.enqueue(envelope(1))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        assertTrue((activity as ReadTaskActivity).screen() is ReadTaskFragment)
    }

    @Test
    fun listsItemsAndOpensTheTappedOneFromTheTips() {
        val item = ReadingItem.newBuilder().setItemId(7).setTitle("second").setBasicUrl("https://example.com/7").build()
        server.enqueue(envelope(1, data = ReadingItem.ReadingItemList.newBuilder()
                .addItems(ReadingItem.newBuilder().setItemId(6).setTitle("first")).addItems(item).build()))
        val activity = startScreen()
        assertEquals("/reading/getItems", server.takeRequest().path)
        val list = activity.screen().view as RecyclerView
        waitUntil { list.childCount == 2 }
        assertEquals("first", (list.getChildAt(0) as TextView).text)
        assertEquals("second", (list.getChildAt(1) as TextView).text)

        list.getChildAt(1).performClick()
        // The tips dialog is looked up by tag in the fragment's child fragment manager, and the
        // test waits until it is there.
        waitUntil { tips(activity) != null }
        tips(activity)!!.view!!.findViewById<TextView>(R.id.btn2).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ReadDetailActivity::class.java.name, started.component!!.className)
        // The route is read back from its protobuf bytes under arg_base_route, and its payload
        // holds the item's bytes.
        val route = RouteProto.Route.parseFrom(started.getByteArrayExtra("arg_base_route"))
        assertEquals(item, ReadingItem.parseFrom(route.payload))
    }

    private fun tips(activity: ReadTaskActivity) = activity.screen().childFragmentManager.findFragmentByTag("ReadTaskTipsDialog") as DialogFragment?

    @Test
    fun showsTheServersMessageOnError() {
        server.enqueue(envelope(2, "no reading today"))
        startScreen()
        waitUntil { ShadowToast.getTextOfLatestToast() == "no reading today" }
    }
}
