/*
 * Shows the reading items' titles as a list. Creating the view attaches the presenter and asks for
 * the items, and a tap starts the detail screen with that item.
 */
package com.ralreza.prototype.readtask

import android.view.View
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment
import com.ralreza.prototype.ui.base.withRoute

class ReadTaskFragment : BaseFragment(), ReadTaskContract.View {
    override val presenter = ReadTaskPresenter(NetModel(), YHandler())

    override fun createView(): View {
        presenter.attach(this)
        presenter.getItems()
        return listView<ReadTaskProto.ReadingItem> {
            // The route carries the whole tapped item, serialized, as its payload.
            ReadDetailActivity.start(activity, RouteProto.Route.newBuilder().setPayload(it.toByteString()).build())
        }
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        if (items == null) return toast(exception?.message)
        show(items) { it.title }
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment().withRoute(route)
    }
}
