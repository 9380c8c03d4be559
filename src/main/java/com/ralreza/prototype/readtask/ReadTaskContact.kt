/*
 * Pairs the reading-task view and presenter: getItems on the presenter is answered by onItems on
 * the view, with either items or an exception.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContact {

    interface View : BaseView<Presenter> {
        fun onItems(
            items: List<ReadTaskProto.ReadingItem>?,
            exception: Exception?
        )
    }

    interface Presenter : BasePresenter<View> {

        fun getItems()

    }
}
