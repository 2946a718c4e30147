// A stand-in for the app's backend, which can't be had here: answers NetModel from in-memory state.
package stubs

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.NetProto.Response
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class StandInServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val port get() = server.address.port
    private val tasks = (1..3).associateWith { ReadingTask.newBuilder().setId(it).setReward(10 * it).build() }.toMutableMap()
    private val groups = listOf("Open group" to 3600, "Ended group" to -3600).mapIndexed { i, (name, endsIn) ->
        HongBaoGroup.newBuilder().setId(i + 1).setName(name).setEndTime(now() + endsIn).build()
    }
    // Envelopes by id, newest first; the group and the amount of a share of each.
    private val hongbaos = sortedMapOf<Int, HongBao>(reverseOrder())
    private val groupOf = HashMap<Int, Int>()
    private val share = HashMap<Int, Int>()

    init {
        repeat(7) { send(1, "Envelope ${it + 1}", 3, 300) }
        server.createContext("/") { exchange ->
            val reply = answer(exchange.requestURI.path.drop(1), exchange.requestBody.readBytes()).build().toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** A new envelope, [total] split in [shares], on top of a group's. */
    @Synchronized
    fun send(groupId: Int, title: String, shares: Int, total: Int) {
        val id = hongbaos.size + 1
        hongbaos[id] = HongBao.newBuilder().setId(id).setTitle(title).setRemain(shares).build()
        groupOf[id] = groupId
        share[id] = total / shares
    }

    @Synchronized
    private fun answer(path: String, body: ByteArray): Response.Builder = when (path) {
        "reading/getItems" -> reply(ReadingItem.ReadingItemList.newBuilder().addAllItems(tasks.keys.map {
            ReadingItem.newBuilder().setId(it).setTitle("Reading $it").setBasicUrl("about:blank").build()
        }).build())
        "reading/getTask", "reading/submit" -> {
            val task = tasks[ReadingTaskRequest.parseFrom(body).id]
            when {
                task == null -> code(404, "no such task")
                path == "reading/getTask" -> reply(task)
                task.done -> code(2, "already submitted")
                else -> {
                    tasks[task.id] = task.toBuilder().setDone(true).build()
                    reply(SubmitTaskResponse.newBuilder().setReward(task.reward).build())
                }
            }
        }
        "hongBao/getGroupList" -> reply(HongBaoGroup.HongBaoGroupList.newBuilder().addAllGroups(groups).build())
        "hongBao/qiangWenHao" -> {
            val group = groups.find { it.id == QiangWenHaoRequest.parseFrom(body).groupId }
            when {
                group == null -> code(404, "no such group")
                group.endTime > now() -> code(1)
                else -> reply(QiangWenHaoResponse.newBuilder().setTip("${group.name} has ended").build()).setCode(0)
            }
        }
        "hongBao/getList", "hongBao/getLeast", "hongBao/qiang" -> {
            val (groupId, id) = HongBaoRequest.parseFrom(body).let { it.groupId to it.id }
            val envelopes = hongbaos.values.filter { groupOf[it.id] == groupId }
            val hongbao = hongbaos[id]
            when {
                path.endsWith("getList") -> reply(HongBao.HongBaoList.newBuilder().addAllHongbaos(envelopes.filter { id == 0 || it.id < id }.take(5)).build())
                path.endsWith("getLeast") -> envelopes.firstOrNull { it.id > id }?.let { reply(it) } ?: code(0)
                hongbao == null -> code(404, "no such envelope")
                hongbao.remain == 0 -> code(2, "the envelope is empty")
                else -> {
                    hongbaos[id] = hongbao.toBuilder().setRemain(hongbao.remain - 1).build()
                    reply(QiangHongBaoResponse.newBuilder().setAmount(share.getValue(id)).build())
                }
            }
        }
        else -> code(404, "unknown path $path")
    }

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private fun reply(data: MessageLite) = Response.newBuilder().setCode(1).setData(data.toByteString())

    private fun code(code: Int, msg: String = "") = Response.newBuilder().setCode(code).setMsg(msg)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            println("Stand-in backend on http://localhost:${StandInServer(args.firstOrNull()?.toInt() ?: 8080).port}/")
        }
    }
}
