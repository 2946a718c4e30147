/*
 * Base for the screens. A subclass supplies createView and its presenter. In return it gets a list
 * with one text line per row whose taps hand back the row objects, a toast helper, and the route
 * from its arguments. The presenter is detached whenever the view is destroyed.
 */
package com.ralreza.prototype.ui.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.data.proto.RouteProto

abstract class BaseFragment : Fragment() {
    protected abstract val presenter: BasePresenter<*>
    /**
     * Kept in the same order as the adapter's strings, so a tap position finds its object.
     */
    private var rows = listOf<Any>()
    protected val adapter by lazy { ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1) }
    /**
     * Parsed afresh on every read from the bytes that withRoute stored.
     */
    protected val route get() = arguments.getByteArray("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    protected abstract fun createView(): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = createView()

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    open fun onBackPressed() = false

    /** A list of the rows last shown; a tap hands its row to [onClick]. */
    protected fun <T> listView(onClick: (T) -> Unit) = ListView(activity).apply {
        adapter = this@BaseFragment.adapter
        setOnItemClickListener { _, _, position, _ -> onClick(rows[position] as T) }
    }

    protected fun <T : Any> show(rows: List<T>, text: (T) -> String) {
        this.rows = rows
        adapter.clear()
        adapter.addAll(rows.map(text))
    }

    protected fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}

/**
 * Extra arguments go into the same Bundle after the route. The route key is written even when the
 * route is null.
 */
fun <T : Fragment> T.withRoute(route: RouteProto.Route?, fill: Bundle.() -> Unit = {}) = apply {
    arguments = Bundle().apply {
        putByteArray("arg_base_route", route?.toByteArray())
        fill()
    }
}
