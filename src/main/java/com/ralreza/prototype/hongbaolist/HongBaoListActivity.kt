/*
 * Opens a list screen for one hongbao group: the starter packs the group, and the route if given,
 * into the intent as serialized bytes, and the activity passes the group bytes on to a list
 * fragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())
            if (route != null) {
                // When the route is null, this key is left out of the intent entirely.
                intent.putExtra("arg_base_route", route.toByteArray())
            }

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null saved state means a fresh start, so the fragment is added once and not again on
        // each recreation.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.newInstance(route, intent.getByteArrayExtra("arg_hongbao_group")))
        }
    }

}
