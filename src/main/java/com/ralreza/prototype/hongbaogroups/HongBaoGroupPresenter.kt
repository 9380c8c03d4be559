/*
 * Runs the hongbao-group requests through NetModel and returns their results to an attached view.
 * Each network callback builds a result or an exception and posts it through lHandler with a
 * request code. handleMessage forwards it to the view and clears the matching Cancelable, which
 * lets that request be made again. attach must run first so the handler calls back into this
 * presenter. detach releases the handler and cancels pending requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup.HongBaoGroupListResponse
import com.ralreza.prototype.data.proto.HongBaoProto.QiangWenHaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangWenHaoResponse
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val lHandler: YHandler) : HongBaoGroupContact.Presenter {

    companion object {
        /**
         * Message what codes that handleMessage uses to route results.
         */
        private const val GET_GROUP_LIST = 1
        private const val QUERY_RIGHT = 2
    }

    private var view: HongBaoGroupContact.View? = null

    /**
     * Non-null while a request is pending; the matching request method ignores calls until
     * handleMessage clears it.
     */
    private var getGroupCancelable: Cancelable? = null

    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view

        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.release()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    override fun getGroupList() {
        if (getGroupCancelable != null)
            return

        // No request body is sent; GetGroupListCallback parses the reply.
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoGroup) {
        if (queryRightCancelable != null)
            return

        // Only the group id is sent; QueryRightCallback keeps the full group so the reply can be
        // merged into it.
        val request = QiangWenHaoRequest.newBuilder().setGroupId(group.groupId).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        // With no view attached, the message is dropped before its Cancelable is reset.
        val _view = view ?: return

        when (msg.what) {
            GET_GROUP_LIST -> {
                val obj = msg.obj
                // A null obj, from onFailure(null), matches neither branch, so the view gets no
                // call but the request slot is still freed.
                if (obj is Exception) {
                    _view.onGroupList(null, obj)
                } else if (obj is List<*>) {
                    // The cast is unchecked; under this code only GetGroupListCallback posts
                    // lists, and they hold HongBaoGroup.
                    _view.onGroupList(obj as List<HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            QUERY_RIGHT -> {
                val obj = msg.obj
                if (obj is Exception) {
                    _view.onQueryRight(null, obj)
                } else if (obj is HongBaoGroup) {
                    _view.onQueryRight(obj, null)
                }

                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Only code 1 is parsed here; every other code is reported as an ApiException
                // carrying code and msg.
                1 -> {
                    try {
                        val groups = mutableListOf<HongBaoGroup>()

                        val pb = HongBaoGroupListResponse.parseFrom(data)

                        // Epoch seconds truncated to Int; for example, expireTime 1000 with
                        // currentTs 940 gives remainSeconds 60, and an expired group goes
                        // negative.
                        val currentTs = (System.currentTimeMillis() / 1000).toInt()

                        pb.groupsList.forEach {
                            groups.add(it.toBuilder().setRemainSeconds(it.expireTime - currentTs).build())
                        }

                        lHandler.sendMessage(GET_GROUP_LIST, groups)
                    } catch (e: Exception) {
                        onFailure(e)
                    }
                }
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(GET_GROUP_LIST, e)
        }
    }

    /**
     * Holds the queried group so the result is returned as that group, with or without a response.
     */
    inner class QueryRightCallback(private val group: HongBaoGroup) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Code 0 means the reply is parsed and set as the group's response.
                0 -> {
                    // A parse failure here is thrown to NetModel, which reports it through
                    // onFailure.
                    val pb = QiangWenHaoResponse.parseFrom(data)
                    lHandler.sendMessage(QUERY_RIGHT, group.toBuilder().setResponse(pb).build())
                }
                // code 1 carries no response data; the group is reported unchanged
                1 -> {
                    lHandler.sendMessage(QUERY_RIGHT, group)
                }
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(QUERY_RIGHT, e)
        }
    }

}
