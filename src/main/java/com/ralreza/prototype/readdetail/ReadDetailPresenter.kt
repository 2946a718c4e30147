package com.ralreza.prototype.readdetail

import com.ralreza.library.base.YHandler
import com.ralreza.prototype.NetPresenter
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(netModel: NetModel, lHandler: YHandler) :
    NetPresenter<ReadDetailContact.View>(netModel, lHandler), ReadDetailContact.Presenter {

    override fun getTask(id: Int) {
        request(GetTask, "reading/getTask", taskRequest(id)) { ReadTaskProto.ReadingTask.parseFrom(it) }
    }

    override fun submit(id: Int) {
        request(Submit, "reading/submit", taskRequest(id)) { ReadTaskProto.SubmitTaskResponse.parseFrom(it) }
    }

    private fun taskRequest(id: Int) = ReadTaskProto.ReadingTaskRequest.newBuilder().setId(id).build()

    override fun deliver(view: ReadDetailContact.View, what: Int, obj: Any?) = when (what) {
        GetTask -> view.onItem(obj as? ReadTaskProto.ReadingTask, obj as? Exception)
        else -> view.onTaskResponse(obj as? ReadTaskProto.SubmitTaskResponse, obj as? Exception)
    }

    companion object {
        private const val GetTask = 1
        private const val Submit = 2
    }
}
