/*
 * Sends each request as an HTTP POST on a shared thread pool and reports the decoded
 * NetProto.Response, or the IOException, to the callback on that pool thread. The returned
 * Cancelable only sets a flag that the worker checks before calling back.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.NetProto
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)
    fun onFailure(e: Exception?)
}

fun interface Cancelable {
    fun cancel()
}

/** POSTs to the backend at the `server.url` system property; no call back after cancel(). */
class NetModel {
    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        executor.execute {
            val response = try {
                // The path is appended to the base URL as it stands, so the base needs its
                // trailing slash.
                val connection = URL(System.getProperty("server.url", "http://localhost:8080/") + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                connection.inputStream.use { NetProto.Response.parseFrom(it) }
            } catch (e: IOException) {
                if (!canceled.get()) callback.onFailure(e)
                return@execute
            }
            // This model always passes null as the cacheKey.
            if (!canceled.get()) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
        }
        return Cancelable { canceled.set(true) }
    }

    companion object {
        /**
         * A cached pool starts a thread for each concurrent request and reuses idle ones.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}
