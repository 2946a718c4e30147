package com.ralreza.prototype.network

fun interface Cancelable {
    fun cancel()
}
