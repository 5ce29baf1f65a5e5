/*
 * Implements a one-shot promise whose state moves once from pending to rejected, resolved or
 * cancelled, with every change made while holding this object's monitor. Callbacks registered
 * while pending are queued in four lists. The first of resolve, reject or cancel sets the state,
 * launches each matching and each always callback on scope, switching to responseOn, and then
 * empties the lists. Callbacks added after that fire at once if they match the final state. The
 * blocking get variants wait on the same monitor, are woken by notifyAll in those three methods,
 * and then turn the final state into the result or an exception.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.delivery.common.exception.CodeException
import com.ubtrobot.async.AlwaysCallback
import com.ubtrobot.async.CancelledCallback
import com.ubtrobot.async.CancelledException
import com.ubtrobot.async.DoneCallback
import com.ubtrobot.async.FailCallback
import com.ubtrobot.async.Promise
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * scope launches every callback coroutine and responseOn is the dispatcher each callback body runs
 * on, so callbacks never run while the caller holds the lock.
 */
open class AbsPromise<D, F : Throwable>(
    var scope: CoroutineScope = RobotControlManager.get().scope,
    var runOn: CoroutineDispatcher = Dispatchers.Default,
    var responseOn: CoroutineDispatcher = Dispatchers.Main
) : Promise<D, F> {

    // 0 = pending, 1 = rejected, 2 = resolved, 3 = cancelled
    private var _state = 0

    /**
     * The callback lists are filled only while pending and are cleared on settling, so each queued
     * callback fires at most once.
     */
    private val doneCallbacks: MutableList<DoneCallback<in D>> = LinkedList()

    private val failCallbacks: MutableList<FailCallback<in F>> = LinkedList()

    private val cancelledCallback: MutableList<CancelledCallback> = LinkedList()

    private val alwaysCallbacks: MutableList<AlwaysCallback<in D, in F>> = LinkedList()

    /**
     * The result can be null even when resolved, because resolve accepts null.
     */
    private var result: D? = null

    private var exception: F? = null

    open fun state() = _state

    open fun isCanceled() = _state == 3

    open fun isPending() = _state == 0

    open fun isResolved() = _state == 2

    open fun isRejected() = _state == 1

    /**
     * Returns false once the promise has settled, so whichever of cancel, resolve or reject runs
     * first decides the state and later calls change nothing.
     */
    open fun cancel(): Boolean {
        synchronized(this) {
            if (!isPending()) {
                return false
            }
            _state = 3
            triggerCancelledLocked()
            // wake threads blocked in waitSafely
            (this as java.lang.Object).notifyAll()

            return true
        }
    }

    /**
     * Callers already hold the monitor; launch only schedules the callbacks and returns, so the
     * lock is not held while user code runs.
     */
    private fun triggerCancelledLocked() {
        for (callback in cancelledCallback) {
            triggerCancelledLocked(callback)
        }
        for (callback in alwaysCallbacks) {
            triggerAlwaysLocked(callback, 3, null, null)
        }
        // Clearing the lists after dispatch means callbacks registered later take the
        // immediate-fire path in done, fail, cancelled or always instead of being queued.
        clearCallbacksLocked()
    }

    private fun triggerCancelledLocked(callback: CancelledCallback) {
        scope.launch {
            withContext(responseOn) {
                callback.onCancelled()
            }
        }
    }

    /**
     * Stores the dispatcher and returns this so calls can be chained; responseOn below works the
     * same way.
     */
    open fun runOn(dispatcher: CoroutineDispatcher): Promise<D, F> {
        this.runOn = dispatcher
        return this
    }

    open fun responseOn(dispatcher: CoroutineDispatcher): Promise<D, F> {
        this.responseOn = dispatcher
        return this
    }

    /**
     * A null value is accepted here, unlike reject, and it resolves the promise with a null
     * result.
     */
    open fun resolve(resolve: D?): Boolean {
        synchronized(this) {
            if (!isPending()) {
                return false
            }
            _state = 2
            result = resolve
            triggerDoneLocked(resolve)
            // wake threads blocked in waitSafely
            (this as java.lang.Object).notifyAll()

            return true
        }
    }

    private fun triggerDoneLocked(resolved: D?) {
        for (callback in doneCallbacks) {
            triggerDoneLocked(callback, resolved)
        }
        for (callback in alwaysCallbacks) {
            triggerAlwaysLocked(callback, 2, resolved, null)
        }
        clearCallbacksLocked()

    }

    private fun triggerDoneLocked(callback: DoneCallback<in D>, resolved: D?) {
        scope.launch {
            withContext(responseOn) {
                callback.onDone(resolved)
            }
        }
    }

    private fun clearCallbacksLocked() {
        doneCallbacks.clear()
        failCallbacks.clear()
        cancelledCallback.clear()
        alwaysCallbacks.clear()

        onClearCallbacks()
    }

    fun onClearCallbacks() {

    }

    fun triggerAlwaysLocked(status: Int, result: D?, reject: F?) {
        for (callback in alwaysCallbacks) {
            triggerAlwaysLocked(callback, status, result, reject)
        }
    }

    private fun triggerAlwaysLocked(callback: AlwaysCallback<in D, in F>, state: Int, resolved: D?, reject: F?) {
        scope.launch {
            withContext(responseOn) {
                callback.onAlways(state, resolved, reject)
            }
        }
    }

    /**
     * The null check runs before taking the lock, so a null argument throws
     * IllegalArgumentException and leaves the state untouched.
     */
    open fun reject(reject: F?): Boolean {
        if (reject == null) {
            throw IllegalArgumentException("Argument reject is null.")
        }

        synchronized(this) {
            if (!isPending()) {
                return false
            }

            _state = 1
            exception = reject
            triggerFailLocked(reject)
            // wake threads blocked in waitSafely
            (this as java.lang.Object).notifyAll()

            return true
        }
    }

    private fun triggerFailLocked(rejected: F?) {
        // reject already holds this monitor; Kotlin's synchronized uses reentrant JVM monitors, so
        // locking again here does not block.
        synchronized(this) {
            for (callback in failCallbacks) {
                triggerFailLocked(callback, rejected)
            }
            for (callback in alwaysCallbacks) {
                triggerAlwaysLocked(callback, 1, null, rejected)
            }
            clearCallbacksLocked()
        }
    }

    private fun triggerFailLocked(callback: FailCallback<in F>, rejected: F?) {
        scope.launch {
            withContext(responseOn) {
                callback.onFail(rejected)
            }
        }
    }

    /**
     * While pending the callback is queued; if the promise resolved or was rejected, the callback
     * is dropped without ever firing.
     */
    override fun cancelled(callback: CancelledCallback): Promise<D, F>? {
        synchronized(this) {
            if (isPending()) {
                cancelledCallback.add(callback)
            } else if (isCanceled()) {
                triggerCancelledLocked(callback)
            }

            return this
        }
    }

    @Throws(CodeException::class, IllegalStateException::class, CancelledException::class)
    open fun get(): D? {
        synchronized(this) {
            try {
                waitSafely(false, -1)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw IllegalStateException(e)
            }

            // Rejected is checked first, then cancelled, and a resolved promise falls through to
            // return its result.
            if (isRejected()) {
                throw exception ?: CodeException(_state)
            } else if (isCanceled()) {
                throw CancelledException()
            }

            return result
        }
    }

    @Throws(CodeException::class, IllegalStateException::class, TimeoutException::class, CancelledException::class)
    open fun get(timeout: Long, unit: TimeUnit?): D? {
        try {
            return get(false, timeout, unit)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw IllegalStateException(e)
        }
    }

    @Throws(TimeoutException::class, InterruptedException::class, CancelledException::class)
    open fun getInterruptibly(timeout: Long, unit: TimeUnit?): D? {
        return get(true, timeout, unit)
    }

    /**
     * The timeout is converted to milliseconds; a value of zero or less takes the unbounded wait
     * branch in waitSafely rather than returning at once.
     */
    private fun get(interruptibly: Boolean, timeout: Long, unit: TimeUnit?): D? {
        if (unit == null) {
            throw IllegalArgumentException("Argument unit is null.")
        }

        synchronized(this) {
            waitSafely(interruptibly, unit.toMillis(timeout))

            if (isRejected()) {
                throw exception ?: CodeException(_state)
            } else if (isPending()) {
                throw TimeoutException()
            } else if (isCanceled()) {
                throw CancelledException()
            }

            return result
        }
    }

    @Throws(InterruptedException::class)
    private fun waitSafely(interruptibly: Boolean, timeout: Long) {
        // startTime is read once, so each repeated wait uses only what is left: with timeout 1000
        // and a wakeup after 300 ms while still pending, the next wait is 700 ms.
        val startTime = System.currentTimeMillis()
        var interrupted = false

        synchronized(this) {
            // The loop rechecks isPending after every wakeup, which copes with spurious wakeups
            // and with notifyAll calls that arrive before the state has changed.
            while (isPending()) {
                try {
                    if (timeout <= 0) {
                        (this as java.lang.Object).wait()
                        continue
                    }
                    val elapsedTime = System.currentTimeMillis() - startTime
                    val remainingTime = timeout - elapsedTime
                    if (remainingTime > 0) {
                        (this as java.lang.Object).wait(remainingTime)
                        continue
                    }
                    // Reached when remainingTime is zero or less, leaving the promise pending so
                    // the caller can report a timeout.
                    break
                } catch (e: InterruptedException) {
                    // The interrupt flag is restored so the caller can still see it: at once for
                    // the interruptible variant, which lets the exception escape, otherwise once
                    // the wait ends, so the next wait does not throw at once.
                    interrupted = true

                    if (interruptibly) {
                        Thread.currentThread().interrupt()
                        throw e
                    }
                }
            }
        }
        // Restores the interrupt flag after the non-interruptible wait ends, so the caller still
        // sees that an interrupt happened.
        if (interrupted) Thread.currentThread().interrupt()
    }

    /**
     * Returns null unless the promise was rejected.
     */
    open fun getFail(): F? {
        synchronized(this) { return exception }
    }

    /**
     * The callback is queued while pending, fired at once with the stored result if resolved, and
     * dropped if the promise was rejected or cancelled.
     */
    override fun done(callback: DoneCallback<in D>): Promise<D, F> {
        synchronized(this) {
            if (isPending()) {
                doneCallbacks.add(callback)
            } else if (isResolved()) {
                triggerDoneLocked(callback, result)
            }
            return this
        }
    }

    /**
     * The status passed to onAlways follows the same codes as _state, for example 1 together with
     * the stored exception for a rejected promise.
     */
    override fun always(callback: AlwaysCallback<in D, in F>): Promise<D, F>? {
        synchronized(this) {
            if (isPending()) {
                alwaysCallbacks.add(callback)
            } else if (isResolved()) {
                triggerAlwaysLocked(callback, 2, result, null)
            } else if (isRejected()) {
                triggerAlwaysLocked(callback, 1, null, exception)
            } else if (isCanceled()) {
                triggerAlwaysLocked(callback, 3, null, null)
            }

            return this
        }
    }

    /**
     * The callback is queued while pending, fired at once with the stored exception if rejected,
     * and dropped if the promise was resolved or cancelled.
     */
    override fun fail(callback: FailCallback<in F>): Promise<D, F> {
        synchronized(this) {
            if (isPending()) {
                failCallbacks.add(callback)
            } else if (isRejected()) {
                triggerFailLocked(callback, exception)
            }
            return this
        }
    }

    /**
     * The method is open with an empty body, so it does nothing unless a subclass overrides it.
     */
    open fun start() {

    }
}
