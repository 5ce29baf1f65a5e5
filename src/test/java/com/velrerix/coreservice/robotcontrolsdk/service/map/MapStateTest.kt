/*
 * Walks the SLAM state through a sequence of uslam codes and checks which listeners fire and which
 * isXxx predicates hold after each one. The state is first set to 2010 and the listeners are added
 * only then. Clearing the log afterwards makes the recorded events start with the 2000 push. Each
 * step waits for its own event or predicate before the next push, so the order of the log is
 * fixed.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationLossListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnNavigateInitListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUnsetMapListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUslamStatusChangedListener
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J13 SLAM state: uslam listeners, the isXxx predicates, navigate-init, location loss, unset map. */
class MapStateTest : MapStandInTest() {

    @Test
    fun followSlamState() {
        start()
        val events = CopyOnWriteArrayList<String>()
        // Records the status with x, so the final assertion can check that each push arrived once,
        // in order, carrying its own pose.
        val status = object : OnUslamStatusChangedListener {
            override fun onStatusChanged(status: Int, x: Float, y: Float, theta: Float) { events.add("s$status:$x") }
        }
        val init = object : OnNavigateInitListener {
            override fun onNavigateInit(hasInit: Boolean) { events.add("init$hasInit") }
        }
        val loss = object : OnLocationLossListener {
            override fun onLocationLoss() { events.add("loss") }
        }
        val unset = object : OnUnsetMapListener {
            override fun onUnsetMap() { events.add("unset") }
        }
        // Sets a known starting state; any events caused by adding the listeners are thrown away
        // by the clear below.
        uslam(2010)
        idleUntil { map.getUslamCode() == 2010 }
        map.addOnUslamStatueChangedListener(status)
        map.addNavigateInitListener(init)
        map.addLocationLossListener(loss)
        map.addUnsetmapListener(unset)
        idle()
        events.clear()

        // 2000 reports navigate-init false and makes isUnInit true; 2002 then reports unset map
        // and init true.
        uslam(2000, 1f)
        idleUntil { "initfalse" in events }
        assertTrue(map.isUnInit())
        uslam(2002, 2f)
        idleUntil { "unset" in events && "inittrue" in events }
        assertTrue(map.isUnsetMap())
        // 2009 calls the loss listener and makes both isMissLocation and isNeedLocation true.
        uslam(2009, 3f)
        idleUntil { "loss" in events }
        assertTrue(map.isMissLocation() && map.isNeedLocation())
        // 2005 is locating but not located, while 2007 is both navigating and located.
        uslam(2005)
        idleUntil { map.isLocationing() }
        assertFalse(map.isLocated())
        uslam(2007)
        idleUntil { map.isNavigating() && map.isLocated() }
        uslam(2001)
        idleUntil { map.isBuildingMap() }
        // After 2006 the service is idle and still counts as located.
        uslam(2006)
        idleUntil { map.isUslamIdle() && "s2006:0.0" in events }
        assertTrue(map.isLocated())
        // Every status push reaches the listener exactly once, in push order, with x as sent.
        assertEquals(listOf("s2000:1.0", "s2002:2.0", "s2009:3.0", "s2005:0.0", "s2007:0.0", "s2001:0.0", "s2006:0.0"),
            events.filter { it.startsWith("s") })

        map.removeOnUslamStatueChangedListener(status)
        map.removeNavigateInitListener(init)
        map.removeLocationLossListener(loss)
        map.removeUnsetmapListener(unset)
    }
}
