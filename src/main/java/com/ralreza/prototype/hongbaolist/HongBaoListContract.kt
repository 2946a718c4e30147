/*
 * Declares what the envelope screen and its presenter call on each other: page, grab and poll
 * requests by group or envelope id, each returning an Int and answered through its own view
 * callback. onGetList's append flag tells a next page from a fresh first one.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

/**
 * Each presenter request reports back through a view callback that receives a nullable result and
 * a nullable exception.
 */
interface HongBaoListContract {
    interface View : BaseView<Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)

        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)

        fun onGetLatestHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int

        fun qiang(hongbaoId: Int): Int

        fun getLatest(groupId: Int, latestId: Int): Int
    }
}
