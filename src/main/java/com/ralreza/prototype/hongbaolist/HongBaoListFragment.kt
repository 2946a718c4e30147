/*
 * Lists one group's envelopes. Creating the view attaches the presenter, loads the first page and
 * starts polling for newer envelopes. The footer button appends older pages, and a tap grabs the
 * tapped envelope. Every answer redraws the whole list from hongbaos.
 */
package com.ralreza.prototype.hongbaolist

import android.widget.Button
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment
import com.ralreza.prototype.ui.base.withRoute

class HongBaoListFragment : BaseFragment(), HongBaoListContract.View {
    override val presenter = HongBaoListPresenter(NetModel(), YHandler())
    /**
     * The group comes from the bytes that newInstance stored, and it is parsed on first use.
     */
    private val group by lazy { HongBaoProto.HongBaoGroup.parseFrom(arguments.getByteArray("arg_hongbao_group")) }
    private val hongbaos = ArrayList<HongBaoProto.HongBao>()
    private val list by lazy { listView<HongBaoProto.HongBao> { presenter.qiang(it.id) } }

    // Asks every few seconds for a newer envelope; once the list is detached, what it posts never runs.
    private fun pollLatest() {
        // Polls only once something is shown, asking for anything newer than the top row's id.
        hongbaos.firstOrNull()?.let { presenter.getLatest(group.id, it.id) }
        // Reschedules itself every 3000 ms whether or not a request went out. While one is still
        // in flight, getLatest returns -1.
        list.postDelayed(::pollLatest, 3000)
    }

    override fun createView() = list.apply {
        addFooterView(Button(activity).apply {
            setText(R.string.more)
            setOnClickListener { presenter.getList(group.id, false) }
        })
        presenter.attach(this@HongBaoListFragment)
        presenter.getList(group.id, true)
        pollLatest()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        if (!append) hongbaos.clear()
        hongbaos.addAll(hongBaoList)
        show(hongbaos) { "${it.title} (${it.remain} left)" }
    }

    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) {
        toast(if (response == null) exception?.message else "+${response.amount}")
    }

    override fun onGetLatestHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        // The joined list is a new list, so clearing hongbaos inside onGetList leaves it whole.
        // For example, rows 7 down to 3 plus a new envelope 8 become 8 down to 3.
        if (hongbao != null) onGetList(false, listOf(hongbao) + hongbaos, null)
    }

    companion object {
        fun newInstance(route: RouteProto.Route?, group: ByteArray?) =
            HongBaoListFragment().withRoute(route) { putByteArray("arg_hongbao_group", group) }
    }
}
