/*
 * Loads reading items over the network and passes them to the attached view through lHandler.
 * getItems sends the request. GetItemsCallback turns success into the parsed item list and
 * anything else into an exception, and sends either one as MSG_ITEMS. handleMessage then hands the
 * result to view.onItems. attach must run first, since it sets both the view and the handler
 * callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val lHandler: YHandler) : ReadTaskContract.Presenter {

    companion object {
        private const val MSG_ITEMS = 1
    }

    private var view: ReadTaskContract.View? = null

    override fun attach(view: ReadTaskContract.View) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.clearCallback()
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive with no view attached are dropped.
        val view = this.view ?: return
        when (msg.what) {
            MSG_ITEMS -> {
                // Any other obj, such as null from onFailure(null), matches neither branch and is
                // ignored.
                when (msg.obj) {
                    is Exception -> view.onItems(null, msg.obj as Exception)
                    is List<*> -> view.onItems(msg.obj as List<ReadTaskProto.ReadingItem>?, null)
                }
            }
        }
    }


    inner class GetItemsCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, message: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success; for example, code 0 with message "x" becomes
            // ApiException(0, "x").
            if (code == 1) {
                // Malformed data throws InvalidProtocolBufferException out of onSuccess instead of
                // reaching onFailure.
                val itemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                lHandler.send(MSG_ITEMS, itemList.itemsList)
            } else {
                onFailure(ApiException(code, message))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.send(MSG_ITEMS, e)
        }

    }
}
