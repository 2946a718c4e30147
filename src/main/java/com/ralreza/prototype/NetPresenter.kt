/*
 * Runs a presenter's requests through NetModel and brings each answer back to the main thread
 * through YHandler, where the stored deliver lambda runs on the attached view. Requests are keyed
 * by their what number. inFlight holds each one's Cancelable and lambda until its answer is
 * handled, and detach cancels them all.
 */
package com.ralreza.prototype

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/** As HongBaoGroupPresenter: one request of each kind in flight, replies through lHandler. */
abstract class NetPresenter<V>(private val netModel: NetModel, private val lHandler: YHandler) : BasePresenter<V> {
    private var view: V? = null
    private val inFlight = HashMap<Int, Pair<Cancelable, V.(Any?) -> Unit>>()

    override fun attach(view: V) {
        this.view = view
        lHandler.setCallback(this)
    }

    override fun detach() {
        lHandler.clearCallback()
        inFlight.values.forEach { it.first.cancel() }
        inFlight.clear()
    }

    /** 0 when sent, -1 when one of this kind is in flight. [noneCode] delivers null. */
    protected fun request(what: Int, path: String, data: MessageLite, parse: (ByteArray?) -> Any, noneCode: Int = 1, deliver: V.(Any?) -> Unit): Int {
        if (what in inFlight) {
            return -1
        }
        // When request runs on the main thread, as the fragments' calls do, the entry is stored
        // before any reply is handled, because replies queue on the main looper behind this call.
        inFlight[what] = netModel.request(path, data.toByteArray(), object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
                try {
                    lHandler.send(what, when (code) {
                        1 -> parse(data)
                        // With the default noneCode of 1 this branch never matches, because code 1
                        // is taken above. getLatest passes 0 so that this code delivers null.
                        noneCode -> null
                        else -> ApiException(code, msg)
                    })
                } catch (e: Exception) {
                    // A reply that fails to parse is delivered as that exception, the same way as
                    // a network failure.
                    onFailure(e)
                }
            }

            override fun onFailure(e: Exception?) {
                lHandler.send(what, e)
            }
        }) to deliver
        return 0
    }

    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        // Removing the entry here is what lets the next request of that kind go out.
        inFlight.remove(msg.what)?.second?.invoke(view, msg.obj)
    }
}
