/*
 * Loads reading items for an attached view. getItems posts to "reading/getItems"; GetItemsCallback
 * either parses the protobuf item list or turns a failure into an exception, and sends the result
 * through lHandler under the GetItems code. handleMessage then passes it to the view, so attach
 * must run first; results arriving with no view attached are dropped.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/**
 * 阅读任务
 */
class ReadTaskPresenter(
    val netModel: NetModel,
    val lHandler: YHandler
) : ReadTaskContact.Presenter {
    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        // Makes this presenter lHandler's callback, which is how handleMessage is reached.
        lHandler.setCallback(this)
    }

    override fun getItems() {
        netModel.post("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        view?.let {
            if (msg.what == GetItems) {
                // Exactly one of the two onItems arguments is non-null, chosen by the payload
                // type.
                if (msg.obj is Exception) {
                    it.onItems(null, msg.obj as Exception)
                } else if (msg.obj is List<*>) {
                    // The cast is unchecked; the element type relies on the callback having sent
                    // itemsList.
                    it.onItems(msg.obj as List<ReadTaskProto.ReadingItem>, null)
                }
            }
        }
    }

    override fun detach() {
        lHandler.release()
    }

    inner class GetItemsCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success; any other code, e.g. 0 with its msg, becomes an
            // ApiException sent like a network failure.
            if (code == 1) {
                // A malformed payload throws here, and NetModel hands it to onFailure.
                val readingItemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                lHandler.sendMessage(GetItems, readingItemList.itemsList)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            lHandler.sendMessage(GetItems, e)
        }
    }

    companion object {
        /**
         * Shared message code that ties the callback's sends to handleMessage.
         */
        private const val GetItems = 1
    }
}
