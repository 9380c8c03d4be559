/*
 * Pairs the hongbao-group presenter and view. Presenter calls start requests, and each result
 * comes back to a view method carrying either data or an exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

interface HongBaoGroupContact {

    interface Presenter : BasePresenter<HongBaoGroupContact.View> {
        /**
         * 取红包群列表
         */
        fun getGroupList()

        /**
         * 查询权限
         */
        fun queryRight(group: HongBaoGroup)
    }

    interface View : BaseView<HongBaoGroupContact.Presenter> {
        /**
         * HongBaoGroupPresenter passes either the list or the exception, with the other null.
         */
        fun onGroupList(groups: List<HongBaoGroup>?, e: Exception?)

        fun onQueryRight(group: HongBaoGroup?, e: Exception?)
    }
}
