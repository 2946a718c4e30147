package com.ralreza.prototype.exception

/** A backend reply whose code is not the one the request expects. */
class ApiException(val code: Int, msg: String?) : Exception(msg)
