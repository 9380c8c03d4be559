package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Posts results from any thread to the main thread and hands them to the callback; once released,
 * pending and later messages are dropped.
 */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    /**
     * Written by setCallback or release on any thread and read in handleMessage on the main
     * thread; volatile so each sees the other's write.
     */
    @Volatile
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun release() {
        callback = null
        // The callback is cleared first, so a message sent after the removal still finds none.
        removeCallbacksAndMessages(null)
    }

    fun sendMessage(what: Int, obj: Any?) {
        obtainMessage(what, obj).sendToTarget()
    }

    fun send(what: Int, obj: Any?) = sendMessage(what, obj)

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
