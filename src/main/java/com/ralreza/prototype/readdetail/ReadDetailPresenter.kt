/*
 * Sends getTask and submit requests through NetModel. Their callbacks parse the protobuf reply
 * when the code is 1 and wrap any other code in ApiException. They then post the result or
 * exception through the YHandler, tagged GetItem or SubmitItem. handleMessage turns each message
 * into the matching view callback.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(val netModel: NetModel, val lHandler: YHandler): ReadDetailContact.Presenter {

    companion object {
        private const val TAG = "ReadDetailPresenter"
        /**
         * Used as msg.what so handleMessage can tell which request a message answers.
         */
        private const val GetItem = 1
        private const val SubmitItem = 2
    }

    /**
     * Stays null until attach, and handleMessage drops messages while it is null.
     */
    var view: ReadDetailContact.View? = null

    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        // Hands this presenter to the handler as its callback, so messages sent by the callbacks
        // reach handleMessage.
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.release()
    }

    override fun getTask(id: Int) {
        val req = ReadTaskProto.GetTaskRequest.newBuilder().setId(id).build()
        // The id is sent as a serialized GetTaskRequest. GetItemCallback turns the reply into a
        // GetItem message.
        netModel.request("reading/getTask", req.toByteArray(), GetItemCallback())
    }

    override fun submit(id: Int) {
        val req = ReadTaskProto.SubmitTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/submit", req.toByteArray(), SubmitItemCallback())
    }

    override fun handleMessage(msg: Message) {
        val v = view ?: return
        when(msg.what) {
            GetItem -> {
                // Any other object type is ignored, and no view method is called.
                when(msg.obj) {
                    is Exception -> {
                        v.onItem(null, msg.obj as Exception)
                    }
                    is ReadTaskProto.ReadingTask -> {
                        v.onItem(msg.obj as ReadTaskProto.ReadingTask,null)
                    }
                }
            }
            SubmitItem -> {
                when(msg.obj) {
                    is Exception -> {
                        v.onTaskResponse(null, msg.obj as Exception)
                    }
                    is ReadTaskProto.SubmitTaskResponse -> {
                        v.onTaskResponse(msg.obj as ReadTaskProto.SubmitTaskResponse, null)
                    }
                }
            }
        }
    }


    inner class GetItemCallback: NetCallback {
        override fun onFailure(e: Exception) {
            lHandler.send(GetItem, e)
        }

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Code 0 with message "x" becomes ApiException(0, "x")
            // and reaches onItem as the exception.
            if(code == 1) {
                // A parse exception here is thrown out of onSuccess, and NetModel hands it to
                // onFailure.
                val task = ReadTaskProto.ReadingTask.parseFrom(data)
                lHandler.send(GetItem, task)
            } else {
                // Uses this callback's own onFailure, so server errors reach the view by the same
                // message path as network errors.
                onFailure(ApiException(code, msg))
            }

        }


    }

    inner class SubmitItemCallback : NetCallback {
        override fun onFailure(e: Exception) {
            lHandler.send(SubmitItem, e)
        }

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if(code == 1) {
                // Parsed only for code 1. Other codes take the ApiException path to
                // onTaskResponse.
                val response = ReadTaskProto.SubmitTaskResponse.parseFrom(data)
                lHandler.send(SubmitItem, response)
            } else {
                onFailure(ApiException(code, msg))
            }

        }
    }
}
