/*
 * Shows the groups as a list of name and countdown in seconds. Creating the view attaches the
 * presenter and asks for the groups, and a tap asks the presenter to check that group.
 */
package com.ralreza.prototype.hongbaogroups

import android.view.View
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment
import com.ralreza.prototype.ui.base.withRoute

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContract.View {
    override val presenter = HongBaoGroupPresenter(NetModel(), YHandler())

    override fun createView(): View {
        presenter.attach(this)
        presenter.getGroupList()
        return listView(presenter::queryRight)
    }

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        // Without a list, the error is toasted and the rows keep what they last showed.
        if (groups == null) return toast(exception?.message)
        show(groups) { "${it.name} ${it.countdown}s" }
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        when {
            group == null -> toast(exception?.message)
            // A reply carrying a QiangWenHaoResponse only shows its tip, and no envelope screen
            // opens.
            group.hasQiangWenHaoResponse() -> toast(group.qiangWenHaoResponse.tip)
            else -> HongBaoListActivity.start(activity, route, group)
        }
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().withRoute(route)
    }
}
