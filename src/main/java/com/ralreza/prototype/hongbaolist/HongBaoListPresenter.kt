package com.ralreza.prototype.hongbaolist

import com.ralreza.library.base.YHandler
import com.ralreza.prototype.NetPresenter
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(netModel: NetModel, lHandler: YHandler) :
    NetPresenter<HongBaoListContact.View>(netModel, lHandler), HongBaoListContact.Presenter {
    private var append = false
    // The oldest envelope loaded; the next page starts below it.
    private var lastId = 0

    override fun getList(groupId: Int, refresh: Boolean): Int {
        val sent = request(GetList, "hongBao/getList", hongBaoRequest(groupId, if (refresh) 0 else lastId)) {
            HongBaoProto.HongBao.HongBaoList.parseFrom(it).hongbaosList
        }
        if (sent == 0) append = !refresh
        return sent
    }

    override fun qiang(hongbaoId: Int) = request(Qiang, "hongBao/qiang", hongBaoRequest(0, hongbaoId)) {
        HongBaoProto.QiangHongBaoResponse.parseFrom(it)
    }

    // Code 0 means there is no newer envelope.
    override fun getLeast(groupId: Int, leastId: Int) =
        request(GetLeast, "hongBao/getLeast", hongBaoRequest(groupId, leastId), 0) { HongBaoProto.HongBao.parseFrom(it) }

    private fun hongBaoRequest(groupId: Int, id: Int) = HongBaoProto.HongBaoRequest.newBuilder().setGroupId(groupId).setId(id).build()

    override fun deliver(view: HongBaoListContact.View, what: Int, obj: Any?) = when (what) {
        GetList -> {
            val hongbaos = obj as? List<HongBaoProto.HongBao>
            hongbaos?.lastOrNull()?.let { lastId = it.id }
            view.onGetLList(append, hongbaos, obj as? Exception)
        }
        Qiang -> view.onQiangResult(obj as? HongBaoProto.QiangHongBaoResponse, obj as? Exception)
        else -> view.onGetLeastHongBao(obj as? HongBaoProto.HongBao, obj as? Exception)
    }

    companion object {
        private const val GetList = 1
        private const val Qiang = 2
        private const val GetLeast = 3
    }
}
