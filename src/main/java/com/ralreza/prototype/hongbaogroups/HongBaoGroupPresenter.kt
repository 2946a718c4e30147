/*
 * Fetches a group list and runs a per-group query through NetModel, then hands each outcome to the
 * attached view. The network callbacks never touch the view: they post the result or exception to
 * lHandler under a message code, and handleMessage, registered as the handler's callback in
 * attach, unpacks it and calls the view. Each request's Cancelable doubles as an in-flight flag,
 * so a repeat call is ignored until handleMessage clears it. detach removes the handler callback
 * and cancels both pending requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val lHandler: YHandler) : HongBaoGroupContract.Presenter {
    private var view: HongBaoGroupContract.View? = null
    /**
     * Non-null while the matching request is pending, and reset after delivery in handleMessage or
     * in detach.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContract.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.clearCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun getGroupList() {
        // A second call while the list request is pending is dropped, not queued.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) {
            return
        }
        val data = HongBaoProto.QiangWenHaoRequest.newBuilder()
                .setGroupId(group.id)
                .build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", data.toByteArray(), QueryRightCallback(group))
    }

    /**
     * msg.obj is either an Exception or the success payload, and msg.what picks which view method
     * receives it.
     */
    override fun handleMessage(msg: Message) {
        if (view == null) {
            return
        }
        when (msg.what) {
            GetGroupList -> {
                if (msg.obj is Exception) {
                    view!!.onGroupList(null, msg.obj as Exception)
                } else if (msg.obj is List<*>) {
                    view!!.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                // Clearing after delivery lets the next getGroupList call start a fresh request.
                getGroupCancelable = null
            }
            QueryRight -> {
                if (msg.obj is Exception) {
                    view!!.onQueryRight(null, msg.obj as Exception)
                } else if (msg.obj is HongBaoProto.HongBaoGroup) {
                    view!!.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success here, and any other code becomes an ApiException
            // carrying the server message.
            if (code == 1) {
                try {
                    val result = ArrayList<HongBaoProto.HongBaoGroup>()
                    val groupList = HongBaoProto.HongBaoGroup.HongBaoGroupList.parseFrom(data)
                    // Example: with now at 1000 seconds and endTime 1060, countdown becomes 60,
                    // and an endTime already passed gives a negative value.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    for (group in groupList.groupsList) {
                        val builder = group.toBuilder()
                        // store the remaining seconds relative to the current time
                        builder.setCountdown(group.endTime - now)
                        result.add(builder.build())
                    }
                    lHandler.send(GetGroupList, result)
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.send(GetGroupList, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Code 0 attaches the parsed response to a copy of the group, code 1 returns the
                // group unchanged, and anything else is sent as an ApiException.
                0 -> {
                    val response = HongBaoProto.QiangWenHaoResponse.parseFrom(data)
                    lHandler.send(QueryRight, group.toBuilder().setQiangWenHaoResponse(response).build())
                }
                1 -> lHandler.send(QueryRight, group)
                else -> {
                    onFailure(ApiException(code, msg))
                }
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.send(QueryRight, e)
        }
    }

    companion object {
        /**
         * Message codes shared by the callbacks and handleMessage, so they must stay distinct.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }
}
