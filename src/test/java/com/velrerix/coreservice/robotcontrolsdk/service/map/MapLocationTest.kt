/*
 * Follows the robot's position through uslam pushes. One pushed pose completes a pending
 * getLocation task, reaches the location listener and updates the cached location and position.
 * getRobotLocation sends its own uslam_status request and resolves from the reply on that session.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

/** J11 following the position: listeners, getLocation, getCurrentPos, getRobotLocation. */
class MapLocationTest : MapStandInTest() {

    @Test
    fun followPosition() {
        start()
        val heard = mutableListOf<Location>()
        val listener = object : OnLocationChangeListener {
            override fun onLocationChange(location: Location) { heard.add(location) }
        }
        map.addLocationChangeListener(listener)
        // Clearing after registering drops anything delivered on being added, so only the later
        // pose is checked.
        heard.clear()
        val next = map.getLocation()
        next.start()
        idle()
        // Waiting more than 60 ms since the last update keeps the next pose from being skipped by
        // the rate limit.
        idleUntil { System.currentTimeMillis() - svc.lastLocationUpdateTime > 60 } // one pose per 60 ms
        uslam(2006, 7.25f, -3.5f, 1.25f)
        idleUntil { !next.isPending() && heard.isNotEmpty() }
        map.removeLocationChangeListener(listener)
        assertEquals(7.25f, next.get().point!!.x, 1e-6f)
        assertEquals(-3.5f, heard.last().point!!.y, 1e-6f)
        // getLocation resolves to the same instance that getCurrentLocationInfo caches.
        assertSame(next.get(), map.getCurrentLocationInfo())
        val pos = map.getCurrentPos()!!
        assertEquals(1.25f, pos.theta, 1e-6f)

        // getRobotLocation sends uslam_status and is answered by a uslam_status of its session
        robot.queue("uslam_status", 2006, """{"code":2006,"x":7.5,"y":-3.0,"theta":1.0}""", title = "uslam_status")
        val here = settle(map.getRobotLocation())
        assertEquals(7.5f, here.x, 1e-6f)
        assertEquals(-3.0f, here.y, 1e-6f)
        // The uslam_status request is sent without a message key.
        assertFalse(robot.requests("uslam_status")[0].containsKey("message"))
    }
}
