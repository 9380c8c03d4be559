package com.ralreza.ad

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fetches a picture off the main thread and shows it in a holder's image view, unless the view
 * was given another address since.
 */
class ImageLoader(context: Context) {

    /**
     * One client for every load of this loader, so release can cancel them all through its
     * dispatcher.
     */
    private val client = OkHttpClient()
    private val mainHandler = Handler(context.mainLooper)

    fun load(holder: ArticleViewHolder, url: String) {
        val image = holder.image ?: return
        val httpUrl = HttpUrl.parse(url) ?: return
        // The tag marks the address the view now waits for. A later load into a recycled row
        // overwrites it, so a late answer for the old address is not shown.
        image.tag = url
        client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                val bytes = response.use { it.body()!!.bytes() }
                // Bytes that are not a picture decode to null and leave the view as it was.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
                // Checked again on the main thread, since the row may have been given another
                // address while decoding ran.
                mainHandler.post { if (image.tag == url) image.setImageBitmap(bitmap) }
            }
        })
    }

    /**
     * Stops the loads under way; nothing more is shown.
     */
    fun release() {
        client.dispatcher().cancelAll()
        // Cancelling stops only the calls; this also drops bitmaps already decoded and waiting for
        // the main thread.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
