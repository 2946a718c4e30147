/*
 * Turns the envelope screen's three calls into NetPresenter requests of kinds 1, 2 and 3, so one
 * of each can be in flight at once. Each reply is handed to the matching view callback, split into
 * a result and an exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.library.base.YHandler
import com.ralreza.prototype.NetPresenter
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(netModel: NetModel, lHandler: YHandler) :
    NetPresenter<HongBaoListContract.View>(netModel, lHandler), HongBaoListContract.Presenter {
    // The oldest envelope loaded; the next page starts below it.
    private var lastId = 0

    override fun getList(groupId: Int, refresh: Boolean) =
        request(1, "hongBao/getList", hongBaoRequest(groupId, if (refresh) 0 else lastId), { HongBao.HongBaoList.parseFrom(it).hongbaosList }) {
            val hongbaos = it as? List<HongBao>
            // A non-empty page moves lastId to its last id. A page ending in 3 sets 3, so the next
            // "more" asks below 3. A failure or an empty page leaves lastId unchanged.
            hongbaos?.lastOrNull()?.let { last -> lastId = last.id }
            onGetList(!refresh, hongbaos, it as? Exception)
        }

    override fun qiang(hongbaoId: Int) = request(2, "hongBao/qiang", hongBaoRequest(0, hongbaoId), QiangHongBaoResponse::parseFrom) {
        onQiangResult(it as? QiangHongBaoResponse, it as? Exception)
    }

    // Code 0 means there is no newer envelope.
    override fun getLatest(groupId: Int, latestId: Int) = request(3, "hongBao/getLeast", hongBaoRequest(groupId, latestId), HongBao::parseFrom, 0) {
        onGetLatestHongBao(it as? HongBao, it as? Exception)
    }

    private fun hongBaoRequest(groupId: Int, id: Int) = HongBaoRequest.newBuilder().setGroupId(groupId).setId(id).build()
}
