/*
 * Feeds notify_chassis_pose pushes to ChassisService. It checks the stored current pose, the
 * replay to a new listener, and the throttle on pose callbacks. The @Before connects, starts the
 * chassis service and moves the looper clock 100 ms. pose builds the JSON around a chosen x, and
 * idleFor moves the looper clock forward so held-back poses are released.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.chassis

import android.os.Looper
import com.velrerix.coreservice.robotcontrol.message.ChassisPoseMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.listener.OnChassisPoseChangeListener
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChassisServiceTest : StandInTest() {

    private val chassis = ChassisService.get()
    /**
     * got is cleared after adding the listener, because adding replays the current pose.
     */
    private val got = mutableListOf<ChassisPoseMsg?>()
    private val listener = object : OnChassisPoseChangeListener {
        override fun onChassisPoseChange(chassisPose: ChassisPoseMsg?) { got.add(chassisPose) }
    }

    /**
     * The body uses the key thea, and the test expects that value to come back as theta.
     */
    private fun pose(x: Double, code: Int = 0) =
        robot.push("notify_chassis_pose", code, """{"x":$x,"y":-1.5,"thea":0.75,"linear_speed":0.4,"angle_speed":0.1}""")

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun start() {
        connect()
        RobotControlManager.get().startChassisService()
        idle()
        idleFor(100)
    }

    @Test
    fun poseStreamWithResetAndListeners() {
        chassis.addPoseListener(listener)
        got.clear()
        pose(2.5)
        idleFor(60)
        assertEquals(1, got.size)
        val p = chassis.currChassisPose!!
        assertEquals(listOf(2.5, -1.5, 0.75, 0.4, 0.1), listOf(p.x, p.y, p.theta, p.linearSpeed, p.angleSpeed))
        // After resetCurrChassisPose, the last pose is still readable, and a listener added
        // afterwards is replayed that pose at once.
        chassis.resetCurrChassisPose()
        assertEquals(2.5, chassis.currChassisPose!!.x, 0.0)
        val replay = mutableListOf<ChassisPoseMsg?>()
        chassis.addPoseListener(object : OnChassisPoseChangeListener {
            override fun onChassisPoseChange(chassisPose: ChassisPoseMsg?) { replay.add(chassisPose) }
        })
        assertEquals(2.5, replay.single()!!.x, 0.0)
        // After clearPoseListener, neither listener is called for the 2.75 pose, though
        // currChassisPose still updates.
        chassis.clearPoseListener(listener)
        pose(2.75)
        idleFor(100)
        assertEquals(2.75, chassis.currChassisPose!!.x, 0.0)
        assertEquals(listOf(1, 1), listOf(got.size, replay.size))
    }

    @Test
    fun onlyChangedSuccessfulPosesGoOutAtMostOncePer60ms() {
        chassis.addPoseListener(listener)
        got.clear()
        val t0 = System.currentTimeMillis()
        pose(3.5)
        idleFor(60)
        // A repeated x of 3.5 is no change, so it produces no callback.
        pose(3.5)
        pose(3.75)
        pose(4.5)
        val gap = System.currentTimeMillis() - t0
        val xs = { got.map { it!!.x } }
        if (gap < 59) {
            // held back for the rest of the 60 ms window, then only the newest pose goes out
            idleFor(59 - gap)
            assertEquals(listOf(3.5), xs())
            idleFor(60)
            assertEquals(listOf(3.5, 4.5), xs())
        }
        idleFor(60)
        assertEquals(4.5, xs().last(), 0.0)
        // A pose pushed with code 1002 is neither stored nor sent to listeners.
        pose(9.0, 1002)
        idleFor(100)
        assertEquals(4.5, chassis.currChassisPose!!.x, 0.0)
        assertEquals(4.5, xs().last(), 0.0)
        chassis.removePoseListener(listener)
    }
}
