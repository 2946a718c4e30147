/*
 * Presenter contract: attached to a view, and receives handler messages as a callback.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<in T> : YHandler.Callback {
    fun attach(view: T)
    fun detach()
}
