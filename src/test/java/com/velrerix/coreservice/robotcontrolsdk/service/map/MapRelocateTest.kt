/*
 * Drives one relocation through its progress stages and then stops a second one. It checks the
 * request body, the pose in the result and the codes that settle each task. The first half queues
 * reply 1001 to request_relocate, records progress into a Seen, pushes a uslam 2005 pose and ends
 * the task with a pushed response_relocate 4000. The second half shows a stop task staying pending
 * after its own cancel reply until a response_relocate settles both tasks.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J7 relocate with progress, and stop. */
class MapRelocateTest : MapStandInTest() {

    @Test
    fun relocateWithProgressThenStop() {
        start()
        val seen = Seen()
        robot.queue("request_relocate", 1001)
        val task = map.relocate(ReLocationMsg(1, 4.5f, -2.25f, 0.75f)).watch(seen)
        task.start()
        idleUntil { "began" in seen.progress }
        val body = sent("request_relocate")
        assertEquals(1, body.getInt("mode"))
        assertEquals(4.5, body.getDouble("x"), 1e-6)
        assertEquals(0.75, body.getDouble("theta"), 1e-6)
        // pose updates while relocating (uslam 2005) reach the relocate task
        uslam(2005, 4.4f, -2.2f, 0.7f)
        idleUntil { "location-changed" in seen.progress }
        robot.push("response_relocate", 4000)
        idleUntil { !task.isPending() }
        // The result's x is 4.4, the value pushed with uslam 2005, not the requested 4.5.
        assertEquals(4.4f, task.get().point!!.x, 1e-6f)
        idleUntil { "ended" in seen.progress }
        assertTrue(seen.progress.containsAll(listOf("waiting begin", "began", "location-changed", "ended")))
        assertTrue(2005 in seen.always)

        // stop: the cancel reply keeps the stop task; the next response_relocate settles both
        robot.queue("request_relocate", 1001)
        val second = map.relocate(ReLocationMsg(0, 1f, 1f, 0f))
        second.start()
        robot.queue("request_relocate_cancel", 0)
        val stop = map.stopRelocate()
        stop.start()
        idleUntil { robot.requests("request_relocate_cancel").isNotEmpty() && robot.requests("request_relocate").size == 2 }
        // The extra idle lets queued handling finish, so the pending check really shows that the
        // cancel reply alone did not settle the stop.
        idle()
        assertTrue(stop.isPending())
        robot.push("response_relocate", 4001)
        // The single push of 4001 resolves the stop with 0 and fails the relocation with 4001.
        assertEquals(0, settle(stop))
        assertEquals(4001, failure(second).code)
    }
}
