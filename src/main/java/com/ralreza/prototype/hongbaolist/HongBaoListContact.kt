/*
 * Defines the contract between a HongBao list presenter and its view. The presenter takes requests
 * keyed by group, item or HongBao id, and the view gets each outcome back through a callback.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {

    interface Presenter : BasePresenter<View> {

        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLeast(groupId: Int, leastId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }

    interface View : BaseView<Presenter> {

        /**
         * Each callback takes a nullable result and a nullable Exception, so implementers must
         * check both.
         */
        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
    }

}
