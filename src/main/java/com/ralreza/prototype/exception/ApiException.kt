/*
 * Carries the server's non-success reply code along with its message.
 */
package com.ralreza.prototype.exception

class ApiException(val code: Int, msg: String?) : Exception(msg)
