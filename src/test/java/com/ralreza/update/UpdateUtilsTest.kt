/*
 * Robolectric tests that drive UpdateUtils.check against a MockWebServer. Answers are protobuf
 * Response messages, encrypted with KeyUtil under secretKey and Base64-encoded, and the posted
 * UpdateRequest is decoded the same way in reverse. Each test enqueues an answer, waits for the
 * request, then waits for the effect on the main thread: a dialog, a toast, a started activity or
 * a finishing activity. One activity and one UpdateUtils are built per test instance and shared by
 * check and the assertions.
 */
package com.ralreza.update

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.widget.TextView
import com.ralreza.app
import com.ralreza.library.util.KeyUtil
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.update.proto.ResponseProto
import com.ralreza.update.proto.UpdateProto.UpdateInfo
import com.ralreza.update.proto.UpdateProto.UpdateRequest
import com.ralreza.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class UpdateUtilsTest {

    /** The key that UpdateUtils holds. */
    private val secretKey = IntArray(10)

    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val update = UpdateUtils(activity)

    @After
    fun tearDown() = server.shutdown()

    /**
     * The given info is packed as the Response's data bytes. The default info has versionCode 1,
     * which the tests treat as "already latest" when code is 1. A code of 0 makes the message the
     * toast text.
     */
    private fun answer(code: Int, msg: String = "", info: UpdateInfo.Builder = UpdateInfo.newBuilder().setVersionCode(1)): MockResponse {
        val response = ResponseProto.Response.newBuilder().setCode(code).setMessage(msg).setData(info.build().toByteString()).build()
        return MockResponse().setBody(Base64.encodeToString(KeyUtil.encrypt(secretKey, response.toByteArray()), Base64.DEFAULT))
    }

    /** Checks against the server, once the previous check is over, and reads back what was posted. */
    private fun check(response: MockResponse, silence: Boolean = false): UpdateRequest {
        server.enqueue(response)
        val before = server.requestCount
        // check is called again on every poll until the server's count rises above the count taken
        // before, so a call made while an earlier check is still busy does not end the wait early.
        waitUntil {
            update.check(activity, server.url("/update").toString(), "k", 7, silence)
            server.requestCount > before
        }
        val body = server.takeRequest().body.readByteArray()
        return UpdateRequest.parseFrom(KeyUtil.decrypt(secretKey, Base64.decode(body, Base64.DEFAULT)))
    }

    @Test
    fun newerVersionShowsTheDialogThatDownloadsIt() {
        val request = check(answer(1, info = UpdateInfo.newBuilder().setVersionCode(2).setVersionName("2.0")
                .setDescription("faster").setUrl("https://example.com/app.apk")))
        // The key "k" and uid 7 passed to check come back unchanged, with mode 0 for this
        // non-silent check.
        assertEquals(UpdateRequest.newBuilder().setKey("k").setUid(7).setMode(0).build(), request)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("faster", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button is expected to open the update URL with an ACTION_VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/app.apk", started.dataString)
    }

    /** Starts a check from an activity that is then destroyed; the server has not answered yet. */
    private fun checkFromAClosedActivity(update: UpdateUtils): WeakReference<AppCompatActivity> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        update.check(controller.get(), server.url("/update").toString(), "k", 7, false)
        // Nothing is enqueued yet, so the server holds this request unanswered until the test
        // enqueues a response.
        server.takeRequest()
        controller.pause().stop().destroy()
        // Only a weak reference is returned, so the test can see whether anything still holds the
        // destroyed activity.
        return WeakReference(controller.get())
    }

    @Test
    fun newerVersionAfterTheActivityIsGoneShowsNothing() {
        // UpdateUtils is built on the application, so the closed activity is the only one that
        // could host a dialog.
        val update = UpdateUtils(app)
        val closed = checkFromAClosedActivity(update)
        waitUntil {
            // gc is run repeatedly until the reference clears, showing the pending check does not
            // keep the activity alive.
            System.gc()
            closed.get() == null
        }
        server.enqueue(answer(1, info = UpdateInfo.newBuilder().setVersionCode(2)))
        waitUntil { update.hasNewVersion }
        // the answer's Runnable is posted right after hasNewVersion is set
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun latestErrorsAndRedirect() {
        // A silent check that finds the latest version shows no toast; the non-silent check that
        // follows shows exactly one.
        check(answer(1), silence = true)
        check(answer(1))
        waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        // the silent check showed nothing
        assertEquals(1, ShadowToast.shownToastCount())

        check(answer(0, "bad key"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "bad key" }
        // An HTTP 500 is expected to produce the network error toast.
        check(MockResponse().setResponseCode(500))
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络异常，请稍后再试" }

        // A redirect naming this app's own package is expected to start ReadTaskActivity and
        // finish the current activity.
        check(answer(1, info = UpdateInfo.newBuilder().setVersionCode(2).setRedirect(true).setPackageName(app.packageName)))
        waitUntil { activity.isFinishing }
        assertEquals(ReadTaskActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
