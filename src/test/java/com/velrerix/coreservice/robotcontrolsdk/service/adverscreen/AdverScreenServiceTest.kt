/*
 * Reads the advertising screen board's version and switches the screen off and on, checking that
 * each get returns the last value set. run starts a task and waits up to ten seconds for it to
 * leave pending, which is longer than StandInTest's default. It then reads the value with a zero
 * timeout.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.adverscreen

import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.exception.AdverScreenException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J48: the advertising screen's board on i2c bus 3, played by stubs/bin/i2ctransfer and i2cset. */
class AdverScreenServiceTest : StandInTest() {

    private fun <D> run(task: AsyncTask<D, AdverScreenException>): D? {
        task.start()
        assertTrue(idleUntil(10000) { !task.isPending() })
        return task.get(0, TimeUnit.MILLISECONDS)
    }

    @Test
    fun j48VersionAndSwitch() {
        val screen = AdverScreenService.get()
        assertEquals(0x23, run(screen.getDeviceVersion()))
        // Each set resolves to true, and the get after it returns the value just set.
        assertEquals(true, run(screen.setAdverScreenSwitch(false)))
        assertEquals(false, run(screen.getAdverScreenSwitch()))
        assertEquals(true, run(screen.setAdverScreenSwitch(true)))
        assertEquals(true, run(screen.getAdverScreenSwitch()))
    }
}
