/*
 * Checks how the conflict strategy set through ExtraParams decides whether a map task runs while
 * the robot reports a busy uslam state. state pushes a uslam code and waits until the map service
 * reports it, so every later call sees that state. With strategy 1 the service sends a cancel for
 * whatever is running and sends the task only after the cancel is confirmed. Strategy 2 rejects
 * with the uslam code, and the default lets the task through. The last test drives
 * MapConflictInterceptor directly to show that one instance can be reused once the state clears.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavToMsg
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.IInterceptorCallback
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.InterceptorParams
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl.MapConflictInterceptor
import com.velrerix.delivery.common.exception.CodeException
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The conflict handling a map task carries: 1 fix, 2 abort, 0 pass. */
class MapConflictTest : MapStandInTest() {

    /**
     * The second uslam argument is derived from the code, so 2007 gives 2.007. Only the code is
     * waited on.
     */
    private fun state(code: Int) {
        uslam(code, code / 1000f)
        idleUntil { map.getUslamCode() == code }
    }

    private fun count(title: String) = robot.requests(title).size

    @Test
    fun fixStopsNavigationBeforeRelocating() {
        start()
        // In state 2007 the strategy 1 fix stops navigation with request_navigation_cancel.
        state(2007)
        robot.queue("request_navigation_cancel", 0)
        robot.queue("request_relocate", 1001)
        val relocate = map.relocate(ReLocationMsg(0, 9.5f, 9.5f, 0f), ExtraParams().conflictStategy(1))
        relocate.start()
        idleUntil { count("request_navigation_cancel") == 1 }
        // The extra idle shows that request_relocate is held back until the cancel is confirmed,
        // not merely delayed.
        idle()
        assertEquals(0, count("request_relocate"))
        // The 6001 notify with result "cancel" is the confirmation the fix waits for, and only
        // after it does request_relocate go out.
        robot.push("notify_navigation", 6001, """{"result":"cancel"}""")
        idleUntil { count("request_relocate") == 1 }
        robot.push("response_relocate", 4000)
        settle(relocate)
        // Resets the state to 2006, which the other tests use as the state with nothing to stop.
        state(2006)
    }

    @Test
    fun strategies() {
        start()
        state(2002)
        // abort: rejected with the uslam code, nothing sent
        val aborted = failure(map.getMap(ExtraParams().conflictStategy(2)))
        // The abort rejection carries the current uslam state (2002) as its code, and no
        // request_get_map is sent.
        assertEquals(2002, aborted.code)
        assertEquals("task conflict", aborted.message)
        // fix with nothing to stop: rejected with the reason
        val unfixable = failure(map.getMap(ExtraParams().conflictStategy(1)))
        assertEquals("conflict: un set map", unfixable.message)
        assertEquals(0, count("request_get_map"))
        // a failed check can be ignored; pass (default) and titles allowed in the state go out
        robot.queue("request_get_map", 0, """{"name":"a"}""")
        // ignoreConflictFail(true) lets the request go out even though strategy 2 would otherwise
        // reject it.
        settle(map.getMap(ExtraParams().conflictStategy(2).ignoreConflictFail(true)))
        robot.queue("request_get_map", 0, """{"name":"b"}""")
        assertEquals("b", settle(map.getMap()))
        robot.queue("request_set_map", 0)
        // setMap goes through under strategy 2 in state 2002, so this title is not treated as a
        // conflict there.
        settle(map.setMap("c", ExtraParams().conflictStategy(2)))

        // fix fails when the stop fails and the robot is still relocating
        state(2005)
        robot.queue("request_relocate_cancel", 1002)
        val failed = failure(map.navigationTo(RequestNavToMsg(x = 1f), ExtraParams().conflictStategy(1)))
        // When the cancel fails, code is the cancel's response code (1002) and extraCode is the
        // uslam state (2005), and the navigation request is never sent.
        assertEquals(1002, failed.code)
        assertEquals(2005, failed.extraCode)
        assertEquals(0, count("request_navigation_to"))
        assertTrue(count("request_relocate_cancel") == 1)
        state(2006)
    }

    @Test
    fun reusedFixPassesWhenNothingIsLeftToStop() {
        start()
        state(2007)
        // Built directly with strategy 1. In state 2007 it still sends request_navigation_cancel,
        // so what gets stopped follows the uslam state.
        val fix = MapConflictInterceptor(InterceptorParams("request_relocate_cancel", 1))
        val finished = CopyOnWriteArrayList<Boolean>()
        val callback = object : IInterceptorCallback {
            override fun onStart() {}
            override fun onIntercptorFinish(success: Boolean, code: Int, exception: CodeException?, result: Any?) {
                finished += success
            }
        }
        robot.queue("request_navigation_cancel", 0)
        fix.process(map.getMap(), callback)
        idleUntil { count("request_navigation_cancel") == 1 }
        robot.push("notify_navigation", 6001, """{"result":"cancel"}""")
        idleUntil { finished.isNotEmpty() }
        state(2006)
        // The same instance runs again in state 2006, where nothing is left to stop. It finishes
        // with success true, so a second process call is not blocked by the first.
        fix.process(map.getMap(), callback)
        idleUntil { finished.size == 2 }
        assertEquals(listOf(true, true), finished)
    }
}
