/*
 * Pairs the reading-detail view and presenter: the presenter fetches or submits a task by id, and
 * the view gets either a result or an exception.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadDetailContact {
    interface View: BaseView<Presenter> {
        /**
         * Exactly one of the two arguments is non-null in each call made by ReadDetailPresenter.
         */
        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?)
        fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?)
    }

    interface Presenter: BasePresenter<View> {
        fun submit(id: Int)
        fun getTask(id: Int)
    }
}
