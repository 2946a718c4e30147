/*
 * getTask fetches a reading task by id, and onItem answers it. submit sends the same id, and
 * onTaskResponse answers with the submit response or the error.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

/**
 * Contract between the read detail screen and its presenter.
 */
interface ReadDetailContract {

    interface View : BaseView<Presenter> {

        /**
         * Both arguments are nullable, so the view must handle either or both being null.
         */
        fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?)

        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {

        fun getTask(id: Int)

        fun submit(id: Int)
    }
}
