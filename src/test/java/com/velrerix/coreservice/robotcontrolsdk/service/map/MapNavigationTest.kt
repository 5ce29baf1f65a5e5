/*
 * Checks navigation tasks. navigationTo sends the target and forwards progress codes, uslam 2007
 * poses and multi-robot schedule notifications on its session to a Seen watcher. stopNavigationTo
 * sends a cancel and settles only when notify_navigation confirms it, and the navigation task then
 * fails with that code. navigationToLift sends both floor poses and follows notify_navigation from
 * start to finish.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.LiftPose
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavLiftMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavToMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J8 navigate to a point (progress, multi-robot schedule, cancel) and J9 navigate through a lift. */
class MapNavigationTest : MapStandInTest() {

    @Test
    fun navigateWithProgressScheduleAndCancel() {
        start()
        val seen = Seen()
        // Two replies are queued for one request. Both arrive as progress codes, and the task
        // stays pending.
        robot.queue("request_navigation_to", 6101)
        robot.queue("request_navigation_to", 6100)
        val nav = map.navigationTo(RequestNavToMsg(0, 3.5f, 4.5f, 1.5f, 0.6f, 2)).watch(seen)
        nav.start()
        idleUntil { seen.always.containsAll(listOf(6101, 6100)) }
        val body = sent("request_navigation_to")
        assertEquals(3.5, body.getDouble("x"), 1e-6)
        assertEquals(0.6, body.getDouble("speed"), 1e-6)
        assertEquals(2, body.getInt("accurate_level"))
        // pose updates while navigating (uslam 2007) reach the navigation task
        uslam(2007, 3.1f, 4.1f, 1.1f)
        val id = session("request_navigation_to")
        val schedule = "android_inner_multi_schedule_notify"
        // The schedule notify must carry the navigation session. multiAvoidState 1 yields 16101,
        // and going back to 0 yields 16102.
        robot.push(schedule, 0, """{"multiPlanState":1,"multiAvoidState":1,"multiWaitingState":0}""", sessionId = id)
        idleUntil { 16101 in seen.always }
        robot.push(schedule, 0, """{"multiPlanState":1,"multiAvoidState":0,"multiWaitingState":0}""", sessionId = id)
        idleUntil { 16102 in seen.always && 2007 in seen.always }
        assertTrue(seen.progress.containsAll(listOf("obstacle", "obstacle-clear", "location-changed",
            "multi_nav_avoiding", "multi_nav_continue")))

        robot.queue("request_navigation_cancel", 0)
        val stop = map.stopNavigationTo()
        stop.start()
        idleUntil { robot.requests("request_navigation_cancel").isNotEmpty() }
        idle()
        // The cancel reply of 0 does not settle stopNavigationTo. It waits for notify_navigation.
        assertTrue(stop.isPending())
        robot.push("notify_navigation", 6001, """{"result":"cancel"}""")
        // The 6001 notify both resolves the stop task with 6001 and fails the navigation task with
        // 6001.
        assertEquals(6001, settle(stop))
        assertEquals(6001, failure(nav).code)
    }

    @Test
    fun navigateThroughLift() {
        start()
        val seen = Seen()
        // Reply 6007 comes through as the "obstacle" progress while the task stays pending.
        robot.queue("request_navigation", 6007)
        val task = map.navigationToLift(RequestNavLiftMsg(LiftPose(1, 2f, 3f, 0f), LiftPose(5, 6f, 7f, 1f))).watch(seen)
        task.start()
        idleUntil { "obstacle" in seen.progress }
        val body = sent("request_navigation")
        // Lift navigation uses task_type 4, and each LiftPose's first value is sent as its floor.
        assertEquals(4, body.getInt("task_type"))
        assertEquals(1, body.getJSONObject("current_pose").getInt("floor"))
        assertEquals(5, body.getJSONObject("dest_pose").getInt("floor"))
        assertEquals(7.0, body.getJSONObject("dest_pose").getDouble("y"), 1e-6)
        robot.push("notify_navigation", 0, """{"result":"start"}""")
        idleUntil { "began" in seen.progress }
        robot.push("notify_navigation", 0, """{"result":"finish"}""")
        idleUntil { !task.isPending() }
        // A "finish" result settles the lift task with null.
        assertNull(task.get())
    }
}
