/*
 * Covers docking: autoGoStop sends the dock request and reports progress to a Seen watcher.
 * autoDownStop starts the leave task, and cancelStop sends a separate cancel request. The leave
 * task stays pending after the cancel and fails only when a response_dock_ctrl arrives on its own
 * session. A second test round-trips RequestUpDownStopMsg through a Parcel to show that task_type
 * survives.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.os.Parcel
import com.velrerix.coreservice.robotcontrol.message.map.DockMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestUpDownStopMsg
import com.velrerix.coreservice.robotcontrol.message.map.response.Pose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J10 docking: go to the charger, leave it, cancel. */
class MapDockTest : MapStandInTest() {

    @Test
    fun goToChargerLeaveAndCancel() {
        start()
        val seen = Seen()
        // Three replies are queued for the single dock request. The first two arrive as progress
        // and 0 ends it with success.
        listOf(14002, 14004, 0).forEach { robot.queue("request_dock_ctrl", it) }
        val go = map.autoGoStop(DockMsg(0, "hall", 2, Pose(8.5f, -1.5f, 3.0f))).watch(seen)
        // autoGoStop resolves to null on success.
        assertNull(settle(go))
        val body = sent("request_dock_ctrl")
        assertEquals(0, body.getInt("type"))
        assertEquals("hall", body.getString("map_name"))
        assertEquals(2, body.getInt("task_type"))
        assertEquals(8.5, body.getJSONObject("pose").getDouble("x"), 1e-6)
        // Progress callbacks can still be arriving after the task settles, so the test waits for
        // all three.
        idleUntil { seen.progress.size == 3 }
        assertTrue(seen.progress.containsAll(listOf("began", "to_charge", "ended")))

        robot.queue("request_dock_ctrl", 14005)
        // Leaving the charger sends type 1 with task_type 0, against type 0 and the caller's
        // task_type for going to it.
        val leave = map.autoDownStop("hall")
        leave.start()
        idleUntil { robot.requests("request_dock_ctrl").size == 2 }
        val down = sent("request_dock_ctrl")
        assertEquals(1, down.getInt("type"))
        assertEquals(0, down.getInt("task_type"))
        assertEquals("hall", down.getString("map_name"))
        robot.queue("request_dock_ctrl_cancel", 0)
        // cancelStop resolves to the cancel reply's response code. Its request carries messageType
        // 1 and an empty message.
        assertEquals(0, settle(map.cancelStop()))
        val cancel = robot.requests("request_dock_ctrl_cancel")[0]
        assertEquals(1, cancel.getInt("messageType"))
        assertEquals("", cancel.getString("message"))
        // A response_dock_ctrl with code 1 on the leave task's session fails that task with code
        // 1.
        robot.push("response_dock_ctrl", 1, sessionId = session("request_dock_ctrl"))
        assertEquals(1, failure(leave).code)
    }

    @Test
    fun upDownStopKeepsTaskTypeThroughParcel() {
        val parcel = Parcel.obtain()
        RequestUpDownStopMsg(1, "hall", 2).writeToParcel(parcel, 0)
        // The position is rewound to 0 so that createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0)
        assertEquals(2, RequestUpDownStopMsg.createFromParcel(parcel).task_type)
        parcel.recycle()
    }
}
