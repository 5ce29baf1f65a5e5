/*
 * Stand-in for the robot's core service, com.velrerix.coreservice's RobotControlService, which is another
 * app that speaks TCP to the robot. It is not a robot: the caller (a test or the start) plays the robot by
 * queuing the replies to a request title and pushing notifications; the SDK's own code does the rest.
 */
package com.velrerix.coreservice.robotcontrol.service

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.velrerix.coreservice.robotcontrol.IRobotControlInterface
import com.velrerix.coreservice.robotcontrol.IRobotMsgListener
import com.velrerix.coreservice.robotcontrol.ITcpStateListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows

class RobotControlServiceStandIn : IRobotControlInterface.Stub() {

    class Reply(val title: String, val statusCode: Int, val responseCode: Int, val message: String?, val errMsg: String?)

    val tcpListeners = CopyOnWriteArrayList<ITcpStateListener>()
    val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<IRobotMsgListener>>()
    /** Every request Bundle the SDK sent, in order. */
    val requests = CopyOnWriteArrayList<Bundle>()
    private val replies = ConcurrentHashMap<String, ConcurrentLinkedQueue<Reply>>()
    private val main = Handler(Looper.getMainLooper())

    /** 1 connecting, 2 connected, 3 disconnecting, 4 disconnected. */
    @Volatile
    var tcpState = 2
        private set
    @Volatile
    var tcpFailCode = 0
        private set

    /** Makes Robolectric hand this stub to RemoteServiceWrapper's explicit bind. */
    fun bindTo(application: Application) {
        val intent = Intent(ACTION).setClassName(PACKAGE, CLASS)
        Shadows.shadowOf(application)
            .setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(PACKAGE, CLASS), this)
    }

    /** Queues one answer to the next request titled [requestTitle]; the reply title is derived as the SDK does. */
    fun queue(
        requestTitle: String,
        responseCode: Int = 0,
        message: String? = null,
        statusCode: Int = 2,
        errMsg: String? = null,
        title: String = "response_" + requestTitle.replace("request_", "")
    ) {
        replies.getOrPut(requestTitle) { ConcurrentLinkedQueue() }
            .add(Reply(title, statusCode, responseCode, message, errMsg))
    }

    /** The request Bundles sent under [title]. */
    fun requests(title: String): List<Bundle> = requests.filter { it.getString("title") == title }

    /** Pushes a notification to the listeners registered under [title]. */
    fun push(title: String, responseCode: Int = 0, message: String? = null, statusCode: Int = 2, sessionId: String? = null) {
        val data = bundle(title, sessionId, statusCode, responseCode, null, message)
        listeners[title]?.forEach { it.onReceiveRobotMsg(data) }
    }

    fun reportConnecting() = tell(1, 0)

    fun reportConnected() = tell(2, 0)

    fun reportDisconnecting() = tell(3, 0)

    fun reportDisconnected(code: Int) = tell(4, code)

    private fun tell(state: Int, code: Int) {
        tcpState = state
        tcpFailCode = code
        tcpListeners.forEach { tell(it) }
    }

    private fun tell(listener: ITcpStateListener) {
        when (tcpState) {
            1 -> listener.onTcpConnecting()
            2 -> listener.onTcpConnected()
            3 -> listener.onTcpDisConnecting()
            else -> listener.onTcpDisConnected(tcpFailCode)
        }
    }

    /** Answers after the call returns, on the main looper, as a remote service answers later on its own thread. */
    override fun sendMsg(data: Bundle, listener: IRobotMsgListener?) {
        requests.add(data)
        val title = data.getString("title") ?: return
        val queue = replies[title] ?: return
        while (true) {
            val reply = queue.poll() ?: break
            val answer = bundle(reply.title, data.getString("sessionId"), reply.statusCode, reply.responseCode, reply.errMsg, reply.message)
            main.post { listener?.onReceiveRobotMsg(answer) }
        }
    }

    override fun addListener(title: String?, listener: IRobotMsgListener?) {
        if (title == null || listener == null) return
        listeners.getOrPut(title) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    override fun removeListener(title: String?, listener: IRobotMsgListener?) {
        if (title == null) {
            if (listener == null) listeners.clear() else listeners.values.forEach { it.remove(listener) }
        } else {
            listeners[title]?.remove(listener)
        }
    }

    override fun addTcpStateListener(listener: ITcpStateListener?) {
        if (listener == null || !tcpListeners.addIfAbsent(listener)) return
        tell(listener)
    }

    private fun bundle(title: String, sessionId: String?, statusCode: Int, responseCode: Int, errMsg: String?, message: String?) =
        Bundle().apply {
            putString("title", title)
            putString("sessionId", sessionId)
            putInt("statusCode", statusCode)
            putInt("responseCode", responseCode)
            putString("errMsg", errMsg)
            putString("message", message)
        }

    companion object {
        const val ACTION = "com.velrerix.coreservice.robotcontrol.service"
        const val PACKAGE = "com.velrerix.coreservice"
        const val CLASS = "com.velrerix.coreservice.robotcontrol.service.RobotControlService"
    }
}
