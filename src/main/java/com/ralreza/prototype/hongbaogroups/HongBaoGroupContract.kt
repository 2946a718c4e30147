/*
 * Declares what the group screen and its presenter call on each other: getGroupList loads the
 * groups, queryRight checks one chosen group, and each answers through its own view callback.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContract {
    interface View : BaseView<Presenter> {
        /**
         * Called with either a group list or an exception, never both.
         */
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)
        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }

    interface Presenter: BasePresenter<View> {
        fun getGroupList()
        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }
}
