/*
 * getItems asks for the whole reading list at once, with no paging, and onItems is its only answer
 * back to the view.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContract {

    interface View : BaseView<Presenter> {
        /**
         * This presenter passes either the item list or an exception, with the other left null.
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getItems()
    }
}
