package com.ralreza

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.ralreza.prototype.App
import com.ralreza.prototype.network.NetModel
import com.ralreza.update.proto.ResponseProto
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric builds the application the manifest names, so this cast holds only while that is
 * App.
 */
val app: App
    get() = RuntimeEnvironment.getApplication() as App

/** The intent that start, called from an activity, starts. */
fun startedBy(start: (Context) -> Unit): Intent {
    // A created plain activity gives start a real Context and records what it launches.
    val from = Robolectric.buildActivity(Activity::class.java).create().get()
    start(from)
    // Null if start launched nothing.
    return shadowOf(from).nextStartedActivity
}

/** The fragment that the screen shows. */
fun AppCompatActivity.screen() = supportFragmentManager.findFragmentById(android.R.id.content)!!

/** Points the app's NetModel at the server, as a run on this machine sets it. */
fun MockWebServer.serveApp() {
    // Call before a screen starts; later requests from the app then go to this server.
    app.netModel = NetModel(OkHttpClient(), url("/").toString())
}

/** An answer in the API's envelope. */
fun envelope(code: Int, msg: String = "", data: MessageLite? = null) = envelope(code, msg, data?.toByteString() ?: ByteString.EMPTY)

/**
 * data goes into the envelope as raw bytes, so a test can send data that will not parse.
 */
fun envelope(code: Int, msg: String, data: ByteString): MockResponse = MockResponse().setBody(Buffer().write(
        ResponseProto.Response.newBuilder().setCode(code).setMessage(msg).setData(data).build().toByteArray()))

/** Runs the main looper until the condition holds, as answers come from OkHttp's threads. */
fun waitUntil(condition: () -> Boolean) {
    // Five seconds of wall time, since answers arrive on real threads.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // Idle before checking, so work that callbacks post to the main thread runs first.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}
