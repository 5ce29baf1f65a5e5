/*
 * Base class for the Robolectric tests. Before each test it creates a RobotControlServiceStandIn,
 * binds it to the application, stops RobotControlManager and clears its inited flag. The helpers
 * all run through the main looper. connect initialises the manager and idles, and idleUntil polls
 * a condition between idles. settle and failure start an AsyncTask and wait for it to leave the
 * pending state.
 */
package com.velrerix.coreservice.robotcontrolsdk

import android.app.Application
import android.os.Looper
import com.velrerix.coreservice.robotcontrol.service.RobotControlServiceStandIn
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Binds a fresh stand-in core service for each test. RobotControlManager and the services are
 * process-wide singletons that outlive a test, so each test starts from an unbound manager.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    lateinit var app: Application
    lateinit var robot: RobotControlServiceStandIn

    @Before
    fun bindStandIn() {
        app = RuntimeEnvironment.getApplication()
        // A new instance for each test, so replies queued and requests recorded in earlier tests
        // are gone.
        robot = RobotControlServiceStandIn()
        robot.bindTo(app)
        RobotControlManager.get().stop()
        // Clearing inited lets the next connect() run init as if for the first time.
        RobotControlManager.get().inited.set(false)
    }

    /** RobotControlManager.init, then lets the bind complete. */
    fun connect() {
        RobotControlManager.get().init(app)
        idle()
    }

    fun idle() {
        // Runs the tasks already due on the paused main looper; it does not move the looper clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds or [millis] pass. */
    fun idleUntil(millis: Long = 3000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (true) {
            idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            // Sleeping 5 ms between rounds gives work on other threads time to post back to the
            // main looper.
            Thread.sleep(5)
        }
    }

    /** Starts the task and waits until it settles; throws its failure. */
    fun <D> settle(task: AsyncTask<D, CodeException>, millis: Long = 3000): D {
        task.start()
        // After the task settles, one more idle delivers its callbacks. Then get with a zero
        // timeout returns at once, because the task is no longer pending.
        if (!idleUntil(millis) { !task.isPending() }) fail("task still pending")
        idle()
        return task.get(0, TimeUnit.MILLISECONDS)
    }

    /** Starts the task and returns the CodeException it is rejected with. */
    fun failure(task: AsyncTask<*, CodeException>, millis: Long = 3000): CodeException {
        task.start()
        if (!idleUntil(millis) { !task.isPending() }) fail("task still pending")
        // This only proves the task did not resolve; getFail then returns the exception it was
        // rejected with.
        assertFalse(task.isResolved())
        return task.getFail()
    }
}
