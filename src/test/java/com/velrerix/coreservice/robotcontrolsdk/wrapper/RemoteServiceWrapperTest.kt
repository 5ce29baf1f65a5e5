package com.velrerix.coreservice.robotcontrolsdk.wrapper

import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** Dispatch rules of RemoteServiceWrapper and RobotListenerMap. */
class RemoteServiceWrapperTest : StandInTest() {

    /**
     * Records every call as one line of status code, title, response code, session id and error
     * text; msg is left out, so the assertions compare only these strings.
     */
    private class Count : RobotMsgListener {
        val calls = mutableListOf<String>()
        override fun onReceiveMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?) {
            calls += "$statusCode $title $responseCode $sessionId $errMsg"
        }
    }

    @Test
    fun oneCallPerListenerAndMessage() {
        connect()
        val rm = RobotControlManager.get()
        val a = Count()
        val b = Count()
        rm.addListener("notify_dispatch", a)
        // The same listener again, through the array form and with the title twice; the assertions
        // below still expect one call per push.
        rm.addListener(arrayOf("notify_dispatch", "notify_dispatch"), a)
        rm.addListener("notify_dispatch", b)
        robot.push("notify_dispatch")
        assertEquals(1, a.calls.size)
        assertEquals(1, b.calls.size)
        rm.removeListener(a)
        rm.removeListener(b)
    }

    @Test
    fun listenTitlesReplaceTheDerivedTitle() {
        connect()
        val listener = Count()
        // The reply gets the title notify_listen_titles instead of the derived
        // response_listen_titles, so only a listener registered under that title sees it.
        robot.queue("request_listen_titles", title = "notify_listen_titles")
        // The last argument registers the listener under these titles for this request; the
        // expected line shows one call with the reply's status 2, response code 0 and the
        // request's session id.
        RobotControlManager.get().sendMsg("request_listen_titles", "sid-2", null, listener, arrayOf("notify_listen_titles"))
        idle()
        assertEquals(listOf("2 notify_listen_titles 0 sid-2 null"), listener.calls)
        RobotControlManager.get().removeListener(listener)
    }

    @Test
    fun unboundSendFailsWithStatusFive() {
        connect()
        val rm = RobotControlManager.get()
        // After stop, sends no longer reach the robot; the direct listener below is called at once
        // with status 5, response code -1 and the text "un connect service", under the derived
        // response_ title.
        rm.stop()
        val direct = Count()
        rm.sendMsg("request_unbound", "sid-3", null, direct)
        assertEquals(listOf("5 response_unbound -1 sid-3 un connect service"), direct.calls)

        val registered = Count()
        rm.addListener("notify_unbound", registered)
        // With no direct listener, the same failure goes to the listeners registered under the
        // listen title, under that title.
        rm.sendMsg("request_unbound", "sid-4", null, null, arrayOf("notify_unbound"))
        assertEquals(listOf("5 notify_unbound -1 sid-4 un connect service"), registered.calls)
        // Neither send reached the robot's record of requests.
        assertEquals(0, robot.requests.size)
        rm.removeListener(registered)
    }

    @Test
    fun listenerMayRemoveItselfWhileCalled() {
        connect()
        val rm = RobotControlManager.get()
        val once = object : RobotMsgListener {
            override fun onReceiveMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?) {
                // Removes itself while the push is still going over the listeners; b, added after
                // it, must still get its call.
                rm.removeListener(this)
            }
        }
        val b = Count()
        rm.addListener("notify_self_remove", once)
        rm.addListener("notify_self_remove", b)
        robot.push("notify_self_remove")
        assertEquals(1, b.calls.size)
        rm.removeListener(b)
    }
}
