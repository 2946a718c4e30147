/*
 * Reads the route once, on first use, from the intent's arg_base_route extra, giving null when it
 * is absent, and adds fragments into the content area.
 */
package com.ralreza.prototype.ui.base

import android.app.Activity
import android.app.Fragment
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : Activity() {
    protected val route by lazy {
        intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }
    }

    fun addFragment(fragment: Fragment) {
        fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
