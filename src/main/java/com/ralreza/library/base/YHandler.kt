/*
 * Forwards messages sent from any thread to one replaceable callback on the main thread; a message
 * handled while no callback is set is dropped.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {
    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(cb: Callback) = run { callback = cb }

    fun clearCallback() = run { callback = null }

    fun send(what: Int, obj: Any?) = sendMessage(obtainMessage(what, obj))

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
