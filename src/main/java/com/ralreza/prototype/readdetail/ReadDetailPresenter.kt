/*
 * Sends getTask and submit as NetPresenter requests of kinds 1 and 2, each carrying only the id,
 * and splits every reply into a result or an exception for the view. The Int from request is
 * dropped, so a repeat while one is in flight does nothing.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.library.base.YHandler
import com.ralreza.prototype.NetPresenter
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(netModel: NetModel, lHandler: YHandler) :
    NetPresenter<ReadDetailContract.View>(netModel, lHandler), ReadDetailContract.Presenter {

    override fun getTask(id: Int) {
        request(1, "reading/getTask", taskRequest(id), ReadingTask::parseFrom) { onItem(it as? ReadingTask, it as? Exception) }
    }

    override fun submit(id: Int) {
        request(2, "reading/submit", taskRequest(id), SubmitTaskResponse::parseFrom) {
            onTaskResponse(it as? SubmitTaskResponse, it as? Exception)
        }
    }

    private fun taskRequest(id: Int) = ReadingTaskRequest.newBuilder().setId(id).build()
}
