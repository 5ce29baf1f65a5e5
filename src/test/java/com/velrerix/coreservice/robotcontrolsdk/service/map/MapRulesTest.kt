/*
 * Covers how navigation, relocation and docking tasks read the codes the robot returns: which
 * codes are progress, which end a task and how, and which pushes a task still hears. One
 * request_navigation_to can be answered by several queued replies, so the helper nav queues a list
 * of codes in order behind one watched task. Relocation and docking mix queued replies with pushed
 * responses and uslam states.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.DockMsg
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavToMsg
import com.velrerix.coreservice.robotcontrol.message.map.response.Pose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Progress, success and failure codes of navigation, relocation and docking. */
class MapRulesTest : MapStandInTest() {

    /**
     * Builds a navigation to x=2 that records into seen and queues each given code as a successive
     * request_navigation_to reply; with no codes nothing is queued, and the test pushes the
     * outcome itself.
     */
    private fun nav(vararg codes: Int, seen: Seen = Seen()) =
        map.navigationTo(RequestNavToMsg(x = 2f)).watch(seen).also { codes.forEach { robot.queue("request_navigation_to", it) } }

    @Test
    fun navigationCodes() {
        start()
        val seen = Seen()
        // 14011 and 9999 show up as the progress "down_charge_ing" and "other" before 6000 settles
        // the navigation.
        settle(nav(14011, 9999, 6000, seen = seen))
        idleUntil { seen.progress.containsAll(listOf("down_charge_ing", "other")) }
        // a finished navigation no longer hears uslam 2007 poses
        uslam(2007, -6.5f, 6.5f)
        idleUntil { map.isNavigating() }
        idle()
        assertFalse(2007 in seen.always)

        // 6025 fails the navigation with that code, while 6012 leaves the task in state 3 instead
        // of failing it.
        assertEquals(6025, failure(nav(6025)).code)
        val cancelled = nav(6012).start()
        idleUntil { cancelled.state() == 3 }
        assertEquals(3, cancelled.state())

        val planned = nav().start()
        idleUntil { robot.requests("request_navigation_to").size == 4 }
        // A multi-schedule notify with multiPlanState 0, aimed at the pending navigation through
        // its sessionId, fails it with 16103.
        robot.push("android_inner_multi_schedule_notify", 0, """{"multiPlanState":0}""", sessionId = session("request_navigation_to"))
        assertEquals(16103, failure(planned).code)
        // Ends on uslam 2006, which MapStateTest shows makes isUslamIdle true, leaving the
        // navigating state behind.
        uslam(2006)
    }

    @Test
    fun relocateCodes() {
        start()
        robot.queue("request_relocate", 1001)
        val first = map.relocate(ReLocationMsg(x = 3f))
        first.start()
        idleUntil { robot.requests("request_relocate").size == 1 }
        // 4003 does not end the relocation; it stays pending until 1004 fails it.
        robot.push("response_relocate", 4003)
        idle()
        assertTrue(first.isPending())
        robot.push("response_relocate", 1004)
        assertEquals(1004, failure(first).code)

        // a stop answered by 0 while still relocating (2005) fails; the relocation itself resolves
        uslam(2005, 5.5f)
        idleUntil { map.isLocationing() }
        robot.queue("request_relocate", 1001)
        val second = map.relocate(ReLocationMsg(x = 5f)).start()
        robot.queue("request_relocate_cancel", 0)
        val stop = map.stopRelocate().start()
        idleUntil { robot.requests("request_relocate_cancel").size == 1 && robot.requests("request_relocate").size == 2 }
        // Because uslam last reported 2005, this response fails the stop with code 0 while it
        // resolves the relocation.
        robot.push("response_relocate", 0)
        assertEquals(0, failure(stop).code)
        idleUntil { !second.isPending() }
        assertTrue(second.isResolved())
        // A cancel reply of 1002 fails stopRelocate directly with that code.
        robot.queue("request_relocate_cancel", 1002)
        assertEquals(1002, failure(map.stopRelocate()).code)
        uslam(2006)
    }

    @Test
    fun dockCodes() {
        start()
        val seen = Seen()
        // With 14003 then 1000 queued, the dock task fails with 1000 and its only progress is
        // "ended".
        robot.queue("request_dock_ctrl", 14003)
        robot.queue("request_dock_ctrl", 1000)
        assertEquals(1000, failure(map.autoGoStop(DockMsg(0, "m", 1, Pose())).watch(seen)).code)
        idleUntil { seen.progress.isNotEmpty() }
        assertEquals(listOf("ended"), seen.progress)
        // cancelStop fails on a reply of 1.
        robot.queue("request_dock_ctrl_cancel", 1)
        assertEquals(1, failure(map.cancelStop()).code)
    }
}
