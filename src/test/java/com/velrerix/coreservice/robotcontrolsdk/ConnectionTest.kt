/*
 * Drives RobotControlManager and VoiceService against the robot service bound by StandInTest. The
 * tests cover binding and unbinding, the TCP link state, the robot state taken from pushed titles,
 * and plain sending and listening. Two small recorders keep callbacks in order: Received keeps
 * each onReceiveMsg call as one argument list, and TcpLog keeps each TCP callback as a word. Every
 * test starts from the unbound manager that bindStandIn leaves. Calls such as start or connect are
 * followed by idle(), so the bind callbacks queued on the main looper arrive before the asserts.
 */
package com.velrerix.coreservice.robotcontrolsdk

import android.os.DeadObjectException
import com.velrerix.coreservice.robotcontrol.IRobotControlInterface
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IRobotStateListener
import com.velrerix.coreservice.robotcontrolsdk.interfaces.ITcpConnListener
import com.velrerix.coreservice.robotcontrolsdk.service.voice.VoiceService
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RobotMsgListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RobotServiceStateListener
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J1 to J4: binding, the TCP link, the robot state per service, raw messaging. */
class ConnectionTest : StandInTest() {

    /**
     * Keeps all six arguments of each call, in order, as one list, so a whole callback can be
     * compared with a single listOf.
     */
    private class Received : RobotMsgListener {
        val msgs = mutableListOf<List<Any?>>()
        override fun onReceiveMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?) {
            msgs += listOf(statusCode, title, responseCode, sessionId, errMsg, msg)
        }
    }

    /**
     * Records each TCP callback as a word, with the disconnect code appended, so the order of
     * events can be asserted as a list of strings.
     */
    private class TcpLog : ITcpConnListener {
        val events = mutableListOf<String>()
        override fun onTcpConnecting() { events += "connecting" }
        override fun onTcpConnected() { events += "connected" }
        override fun onTcpDisConnecting() { events += "disconnecting" }
        override fun onTcpDisConnected(code: Int) { events += "disconnected $code" }
    }

    @Test
    fun bindStopAndRebind() {
        val rm = RobotControlManager.get()
        var connected = 0
        val serviceListener = object : RobotServiceStateListener {
            override fun onConnected() { connected++ }
            override fun onDisconnected() {}
        }
        // The bind completes only when the main looper runs, so onConnected is counted after
        // idle() and not right after start.
        rm.start(app, null, serviceListener)
        idle()
        assertEquals(1, connected)
        rm.init(app)
        assertTrue(rm.isInited())
        assertTrue(rm.isBindedService())
        // After init, the service side is expected to hold exactly one TCP listener.
        assertEquals(1, robot.tcpListeners.size)
        rm.addListener("notify_j1", Received())
        assertTrue(robot.listeners.containsKey("notify_j1"))

        rm.stop()
        assertFalse(rm.isBindedService())
        assertTrue("removeListener(null, null) drops all", robot.listeners.isEmpty())

        // Restarting with the same listener counts a second onConnected. It must also register
        // notify_j1 again on the new binding, so a title added before stop survives the restart.
        rm.start(app, null, serviceListener)
        idle()
        assertEquals(2, connected)
        assertTrue("titles are registered again", robot.listeners.containsKey("notify_j1"))
    }

    @Test
    fun unbindsWhenTheOwnerIsDestroyed() {
        // The activity is passed as the owner, so destroying it is expected to unbind without an
        // explicit stop.
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val rm = RobotControlManager.get()
        rm.stop()
        rm.start(controller.get(), controller.get())
        idle()
        assertTrue(rm.isBindedService())
        controller.destroy()
        idle()
        assertFalse(rm.isBindedService())
    }

    @Test
    fun tcpLinkIsFollowedAndReplayed() {
        connect()
        val rm = RobotControlManager.get()
        val early = TcpLog()
        // Adding a listener while the link is up replays the current state. That is why connected
        // is recorded before any report.
        rm.addTcpStateListener(early)
        assertTrue(rm.isTcpConnected())
        robot.reportConnecting()
        robot.reportDisconnecting()
        robot.reportDisconnected(7)
        assertEquals(listOf("connected", "connecting", "disconnecting", "disconnected 7"), early.events)
        // VoiceService follows the same link, so after the disconnect report it reads as not
        // connected.
        assertFalse(VoiceService.get().isTcpConnected())

        // A listener added late gets only the latest state, the disconnect with code 7, and not
        // the earlier events.
        val late = TcpLog()
        VoiceService.get().addTcpConnListener(late)
        assertEquals(listOf("disconnected 7"), late.events)
        // After removal, early stays at its four events, while late still hears the reconnect.
        rm.removeTcpStateListener(early)
        robot.reportConnected()
        assertEquals(4, early.events.size)
        assertEquals("connected", late.events.last())
        assertEquals(2, VoiceService.get().getTcpConnState())
        rm.removeTcpStateListener(late)
    }

    @Test
    fun robotStateFollowsTheStateTitles() {
        connect()
        RobotControlManager.get().startVoiceService()
        idle()
        val voice = VoiceService.get()
        val events = mutableListOf<String>()
        val listener = object : IRobotStateListener {
            override fun onRobotConnected() { events += "connected" }
            override fun onRobotDisconnecting() { events += "disconnecting" }
            override fun onRobotDisconnected() { events += "disconnected" }
        }
        // The list is cleared because adding a listener may replay the current state; only the
        // pushed titles count after this.
        voice.addRobotStateListener(listener)
        events.clear()
        robot.push("response_tcp_state_con_ed")
        assertTrue(voice.isRobotConnected())
        robot.push("response_tcp_state_disconnect_ing")
        // The con_fail title reaches listeners as onRobotDisconnected, yet isRobotServiceConnected
        // stays true, so it is kept apart from the robot link state.
        robot.push("response_tcp_state_con_fail")
        assertEquals(5, voice.getRobotConnectState())
        assertEquals(listOf("connected", "disconnecting", "disconnected"), events)
        assertTrue(voice.isRobotServiceConnected())
        voice.removeRobotStateListener(listener)
    }

    @Test
    fun rawMessagesReachTheirListeners() {
        connect()
        val rm = RobotControlManager.get()
        val reply = Received()
        // This primes the reply for the title with response code 17 and body {"a":1}. The reply
        // arrives under the title with request replaced by response.
        robot.queue("request_j4_echo", 17, """{"a":1}""")
        rm.sendMsg("request_j4_echo", "sid-1", """{"q":2}""", reply)
        idle()
        assertEquals("""{"q":2}""", robot.requests("request_j4_echo").single().getString("message"))
        // The reply carries the sessionId that was sent, a null error, statusCode 2, and the
        // queued code and body.
        assertEquals(listOf(2, "response_j4_echo", 17, "sid-1", null, """{"a":1}"""), reply.msgs.single())

        val pushed = Received()
        rm.addListener("notify_j4", pushed)
        robot.push("notify_j4", 3, """{"n":1}""")
        // Removing by listener object detaches it, so the push with code 4 is never recorded.
        rm.removeListener(pushed)
        robot.push("notify_j4", 4, """{"n":2}""")
        assertEquals(listOf(listOf(2, "notify_j4", 3, null, null, """{"n":1}""")), pushed.msgs)
    }

    @Test
    fun stopWhileBindingStaysStopped() {
        val rm = RobotControlManager.get()
        // stop comes before the looper has delivered the pending bind. The manager must stay
        // unbound even after idle() delivers it.
        rm.start(app)
        rm.stop()
        idle()
        assertFalse(rm.isBindedService())
    }

    @Test
    fun rebindAfterDeadServiceTellsTheStateListener() {
        val rm = RobotControlManager.get()
        var connected = 0
        rm.start(app, null, object : RobotServiceStateListener {
            override fun onConnected() { connected++ }
            override fun onDisconnected() {}
        })
        idle()
        // Replaces the binder with a proxy whose sendMsg throws DeadObjectException and whose
        // other methods return null, so the next send meets a dead service.
        rm.serviceWrapper!!.robotControlService = Proxy.newProxyInstance(
            IRobotControlInterface::class.java.classLoader, arrayOf(IRobotControlInterface::class.java)
        ) { _, method, _ -> if (method.name == "sendMsg") throw DeadObjectException() else null } as IRobotControlInterface
        rm.sendMsg("request_dead", "sid-5", null, Received())
        idle()
        // The dead service leads to a rebind, seen as a second onConnected and a bound manager
        // again.
        assertEquals(2, connected)
        assertTrue(rm.isBindedService())
    }
}
