/*
 * Sends the packet requests for the list screen and turns their answers into view callbacks on the
 * main thread. Each request carries a what code. Its Callback checks the envelope code and parses
 * the data on the network thread, then posts the result or an exception through the YHandler.
 * handleMessage picks the view method by that code. lastId keeps the place for the next page.
 * attach must run before answers arrive, and detach releases the handler so that pending and later
 * answers are dropped.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoListRequest
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoListResponse
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel, private val lHandler: YHandler) : HongBaoListContact.Presenter {

    companion object {
        /**
         * A refresh and a next page use the same endpoint; only these codes tell handleMessage
         * whether to append.
         */
        private const val GET_LIST = 1
        private const val GET_NEXT_PAGE = 2
        private const val GET_LEAST = 3
        private const val QIANG = 4
    }

    private var view: HongBaoListContact.View? = null

    /**
     * The last packet of the list loaded so far; the next page starts after it.
     */
    private var lastId = 0

    /**
     * Counts the requests sent; each request call returns the new count, so the first call returns
     * 1.
     */
    private var requestCount = 0

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.release()
    }

    override fun getList(groupId: Int, refresh: Boolean): Int {
        // A refresh asks from id 0, and a next page asks from lastId.
        val req = HongBaoListRequest.newBuilder().setGroupId(groupId).setHongBaoId(if (refresh) 0 else lastId).build()
        return request("hongBao/getList", req.toByteArray(), if (refresh) GET_LIST else GET_NEXT_PAGE) {
            HongBaoListResponse.parseFrom(it)
        }
    }

    override fun getLeast(groupId: Int, leastId: Int): Int {
        val req = HongBaoListRequest.newBuilder().setGroupId(groupId).setHongBaoId(leastId).build()
        // An empty answer: no packet is newer.
        return request("hongBao/getLeast", req.toByteArray(), GET_LEAST) { HongBao.parseFrom(it).takeIf { it.id != 0 } }
    }

    override fun qiang(hongbaoId: Int): Int {
        val req = QiangHongBaoRequest.newBuilder().setHongBaoId(hongbaoId).build()
        return request("hongBao/qiang", req.toByteArray(), QIANG) { QiangHongBaoResponse.parseFrom(it) }
    }

    private fun request(path: String, body: ByteArray, what: Int, parse: (ByteArray?) -> Any?): Int {
        // The count goes up when the request is handed off, whether or not an answer ever comes.
        netModel.request(path, body, Callback(what, parse))
        return ++requestCount
    }

    override fun handleMessage(msg: Message) {
        val v = view ?: return
        // A failure travels as the message's obj, so exactly one of e and the parsed result is
        // non-null.
        val e = msg.obj as? Exception
        when (msg.what) {
            GET_LIST, GET_NEXT_PAGE -> {
                val list = (msg.obj as? HongBaoListResponse)?.hongBaosList
                // A refresh always moves lastId, to 0 if its list is empty. A next page moves it
                // only when it brought packets. Example: a page ending with id 57 sets lastId to
                // 57, and an empty next page leaves it at 57.
                if (list != null && (msg.what == GET_LIST || list.isNotEmpty()))
                    lastId = list.lastOrNull()?.id ?: 0
                v.onGetList(msg.what == GET_NEXT_PAGE, list, e)
            }
            // The empty answer reaches the view as a null packet with a null exception.
            GET_LEAST -> v.onGetLeastHongBao(msg.obj as? HongBao, e)
            QIANG -> v.onQiangResult(msg.obj as? QiangHongBaoResponse, e)
        }
    }

    /**
     * Code 1 is success: its data, parsed, goes to the view; any other code or a parse failure
     * goes as the exception.
     */
    inner class Callback(private val what: Int, private val parse: (ByteArray?) -> Any?) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // The server's message travels inside the ApiException, so the view can show it.
            if (code != 1)
                return onFailure(ApiException(code, msg))
            // Parsing runs here on the network thread, so the main thread only dispatches the
            // result.
            val result = try {
                parse(data)
            } catch (e: Exception) {
                return onFailure(e)
            }
            // result can be null, as with getLeast's empty answer, and it is still posted.
            lHandler.sendMessage(what, result)
        }

        override fun onFailure(e: Exception) {
            lHandler.sendMessage(what, e)
        }
    }
}
