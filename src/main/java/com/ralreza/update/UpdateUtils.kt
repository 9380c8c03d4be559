/*
 * Checks a server for a newer app version and reacts on the handler's thread. check builds a
 * protobuf request, has ParamsUtils encode it with secretKey, and sends it asynchronously with
 * OkHttp. CheckCallback runs on OkHttp's thread: it validates the HTTP reply, Base64-decodes it,
 * decrypts it with the same key and parses the update info. Results and errors are posted as
 * Message runnables, which show a dialog or a toast, or launch another package. The calling field
 * is shared by all three and blocks a new check until a result or error clears it.
 */
package com.ralreza.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import com.ralreza.library.util.KeyUtil
import com.ralreza.library.util.ToastUtil
import com.ralreza.update.proto.ResponseProto
import com.ralreza.update.proto.UpdateProto
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class UpdateUtils(private val context: Context) {

    /**
     * 密钥
     */
    private val secretKey = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    /**
     * Held weakly so a pending request does not keep the activity alive; if the activity has been
     * collected, the dialog is skipped.
     */
    private var activityRef: WeakReference<AppCompatActivity>? = null

    /**
     * Bound to the looper of the thread that constructs UpdateUtils, so Message runnables run on
     * that thread.
     */
    private val handler = Handler()

    /**
     * Written from the latest successful response; false until one arrives.
     */
    var hasNewVersion = false

    private val paramsUtils = ParamsUtils(context)

    /**
     * Non-null while a request is in flight, and check returns early while it is set.
     */
    private var calling:Call?=null

    /**
     * With silence true, only a newer version is shown; errors are still posted and shown as
     * toasts.
     */
    fun check(activity:AppCompatActivity, url: String, key: String, uid:Int, silence:Boolean) {
        if (calling != null) {
            return
        }

        activityRef = WeakReference(activity)

        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()

        val request = UpdateProto.UpdateRequest.newBuilder()
                .setKey(key)
                .setUid(uid)
                .setMode(0)
                .build()

        // The same secretKey decrypts the reply in parseResponse, so both sides must agree on it.
        val content = paramsUtils.buildBody(secretKey, request.toByteArray())

        val httpRequest = Request.Builder().url(url)
                .method("POST", content)
                .build()

        calling = okHttpClient.newCall(httpRequest)
        calling?.enqueue(CheckCallback(silence))
    }

    inner class CheckCallback(private val silence:Boolean) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            notifyError(e)
        }

        /**
         * A non-200 status, a missing body or an empty body throws IOException. The catch turns
         * it, like parse and server errors, into an error Message.
         */
        override fun onResponse(call: Call, response: Response) {
            try {
                if (response.code() != 200) {
                    response.close()
                    throw IOException()
                }
                val body = response.body() ?: throw IOException()
                val bytes = body.bytes() ?: throw IOException()
                if (bytes.isEmpty()) {
                    throw IOException()
                }
                parseResponse(bytes)
            }catch (e:Exception){
                notifyError(e)
            }
        }

        private fun parseResponse(bytes:ByteArray){
            val encrypted = Base64.decode(bytes, Base64.DEFAULT)
            val decrypted = KeyUtil.decrypt(secretKey, encrypted)
            val response = ResponseProto.Response.parseFrom(decrypted)
            // Code 1 means success, with UpdateInfo in data. Any other code throws an
            // UpdateException carrying the server's message.
            if (response.code==1){
                val info = UpdateProto.UpdateInfo.parseFrom(response.data)
                // For example, server versionCode 12 against an installed 11 gives true; 11
                // against 11 gives false.
                hasNewVersion = info.versionCode>paramsUtils.versionCode()

                if (silence){
                    if (hasNewVersion){
                        handler.post(Message(info, null))
                    }
                }else{
                    handler.post(Message(info, null))
                }

                calling = null
            }else{
                throw UpdateException(response.message)
            }
        }

        private fun notifyError(e: Exception) {
            handler.post(Message(null, e))
            calling = null
        }
    }

    inner class Message(private val updateInfo:UpdateProto.UpdateInfo?, private val exception:Exception?):Runnable{
        override fun run() {
            if (updateInfo != null){
                // Launches the named package and finishes context if it is an Activity. If that
                // package has no launch intent, it falls through to the version comparison.
                if (updateInfo.redirect){
                    val intent = context.packageManager.getLaunchIntentForPackage(updateInfo.packageName)
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        if (context is Activity){
                            context.finish()
                        }
                        return
                    }
                }
                if (updateInfo.versionCode>paramsUtils.versionCode()){
                    activityRef?.get()?.let {
                        UpdateDialog.show(it, updateInfo)
                    }
                }else{
                    ToastUtil.showInfo(context, "已是最新版本")
                }
            }else{
                // Server rejections show their own message; any other exception shows a generic
                // network error toast.
                if (exception is UpdateException){
                    ToastUtil.showError(context, exception.localizedMessage)
                }else{
                    if (exception != null){
                        ToastUtil.showError(context, "网络异常，请稍后再试")
                    }
                }
            }
            // Clears the in-flight marker once the result has been handled, so the next check can
            // run.
            calling = null
        }

    }
}
