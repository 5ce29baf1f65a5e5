/*
 * Checks AsyncTask and ProgressiveAsyncTask through a small Task subclass. Task counts onStart and
 * onCancel and can run an action when it starts. The tests cover the lazy start, settling only
 * once, rejection codes, the timeout rejection, when cancel is allowed, progress only while
 * pending, and a get() that outlasts an interrupt. Callback results are awaited with idleUntil
 * before they are asserted.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.delivery.common.exception.CodeException
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The task rules every job rests on. */
class AsyncTaskTest : StandInTest() {

    /**
     * onStartDo runs with the task as receiver, so a test can resolve or reject from inside
     * onStart.
     */
    private class Task(val onStartDo: Task.() -> Unit = {}) : AsyncTask<String, CodeException>() {
        val starts = AtomicInteger()
        val cancels = AtomicInteger()
        override fun onStart() {
            starts.incrementAndGet()
            onStartDo()
        }

        override fun onCancel() {
            cancels.incrementAndGet()
        }
    }

    @Test
    fun startsOnceAndResolvesOnce() {
        val task = Task { resolve("first") }
        var done: String? = null
        var always = -1
        // done and always are registered before start; for this resolved task, always is expected
        // to report state 2.
        task.done { done = it }.always { state, _, _ -> always = state }
        idle()
        assertEquals("lazy until start", 0, task.starts.get())
        assertEquals("first", settle(task))
        // A second start, and a later resolve or reject, change nothing: onStart ran once, and
        // done keeps the first value.
        task.start()
        assertFalse(task.resolve("second"))
        assertFalse(task.reject(CodeException(1)))
        idleUntil { done != null && always >= 0 }
        assertEquals(1, task.starts.get())
        assertEquals("first", done)
        assertEquals(2, always)
    }

    @Test
    fun rejectsWithTheGivenCode() {
        val task = Task { reject(CodeException(1004, "bad")) }
        var failed: CodeException? = null
        task.fail { failed = it }
        assertEquals(1004, failure(task).code)
        idleUntil { failed != null }
        assertEquals("bad", failed?.message)
        assertTrue(task.isRejected())
    }

    @Test
    fun silentRobotTimesOut() {
        val task = Task()
        // onStart here never settles the task. After 100 ms it is rejected with code 6 and the
        // message shown, and onCancel runs exactly once.
        task.timeout(100)
        val e = failure(task)
        assertEquals(6, e.code)
        assertEquals("request is timeout", e.message)
        assertEquals(1, task.cancels.get())
    }

    @Test
    fun cancelOnlyAfterStart() {
        val task = Task()
        var cancelled = false
        task.cancelled { cancelled = true }
        // cancel before start returns false; after start it succeeds, and a later resolve is
        // refused.
        assertFalse(task.cancel())
        task.start()
        assertTrue(task.cancel())
        assertTrue(task.isCanceled())
        assertFalse(task.resolve("late"))
        idleUntil { cancelled }
        assertTrue(cancelled)
    }

    @Test
    fun progressOnlyWhilePending() {
        val task = object : ProgressiveAsyncTask<String, CodeException, String>() {
            override fun onStart() {}
        }
        // With timeout(-1), the test expects no timeout to settle the task before resolve does.
        task.timeout(-1)
        val seen = mutableListOf<String>()
        task.progress { seen += it }
        task.start()
        assertTrue(task.report("began"))
        task.resolve("ok")
        // Once the task is resolved, report returns false, and the value never reaches the
        // progress callback.
        assertFalse(task.report("ended"))
        idleUntil { seen.isNotEmpty() }
        idle()
        assertEquals(listOf("began"), seen)
    }

    @Test
    fun interruptedGetWaitsOn() {
        val task = Task()
        task.timeout(-1)
        task.start()
        var got: String? = null
        var flagKept = false
        // The waiter blocks in get(). An interrupt must not end that wait: get keeps waiting until
        // another thread resolves the task, and leaves the interrupt flag set.
        val waiter = Thread {
            got = task.get()
            flagKept = Thread.currentThread().isInterrupted
        }.apply { isDaemon = true; start() }
        // Waits until the waiter is parked in WAITING, so the interrupt hits the blocking get.
        idleUntil { waiter.state == Thread.State.WAITING }
        waiter.interrupt()
        // Gives the interrupt time to be handled before the resolve comes in.
        Thread.sleep(100)
        Thread { task.resolve("late") }.apply { isDaemon = true; start() }
        waiter.join(3000)
        assertEquals("late", got)
        assertTrue(flagKept)
    }
}
