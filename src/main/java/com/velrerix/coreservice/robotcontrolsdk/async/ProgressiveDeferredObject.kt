/*
 * A promise that can be resolved, rejected and, while still pending, fed progress values that it
 * sends to registered listeners. Resolution and the other callback kinds are handled in
 * AbsPromise. This class stores progress callbacks and narrows each registration method's return
 * type to ProgressivePromise so that calls chain. Progress registration and reporting both lock on
 * the instance and check isPending, so listeners added or reports sent after the promise settles
 * are dropped.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.ubtrobot.async.AlwaysCallback
import com.ubtrobot.async.CancelledCallback
import com.ubtrobot.async.DoneCallback
import com.ubtrobot.async.FailCallback
import com.ubtrobot.async.ProgressCallback
import com.ubtrobot.async.ProgressiveDeferred
import com.ubtrobot.async.ProgressivePromise

import java.util.LinkedList

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgressiveDeferredObject<D, F : Throwable, P>(
    scope: CoroutineScope = RobotControlManager.get().scope,
    runOn: CoroutineDispatcher = Dispatchers.Default,
    responseOn: CoroutineDispatcher= Dispatchers.Main
) : AbsPromise<D, F>(scope, runOn, responseOn), ProgressiveDeferred<D, F, P> {

    private val progressCallbacks: MutableList<ProgressCallback<in P>> = LinkedList()

    /**
     * Declared public so callers holding this object can settle it; the result comes from
     * AbsPromise.
     */
    public override fun resolve(resolve: D?): Boolean {
        return super.resolve(resolve)
    }

    public override fun reject(reject: F?): Boolean {
        return super.reject(reject)
    }

    fun report(progress: P): Boolean {
        synchronized(this) {
            if (isPending()) {
                for (callback in progressCallbacks) {
                    // Each callback gets its own coroutine in scope that switches to responseOn,
                    // so report returns true without waiting for any callback to run.
                    scope.launch {
                        withContext(responseOn) {
                            callback.onProgress(progress)
                        }
                    }
                }

                return true
            }
        }

        return false
    }

    override fun done(callback: DoneCallback<in D>) : ProgressivePromise<D, F, P> {
        super.done(callback)
        return this
    }

    override fun always(callback: AlwaysCallback<in D, in F>) : ProgressivePromise<D, F, P> {
        super.always(callback)
        return this
    }

    override fun fail(callback: FailCallback<in F>) : ProgressivePromise<D, F, P> {
        super.fail(callback)
        return this
    }

    override fun cancelled(callback: CancelledCallback): ProgressivePromise<D, F, P> {
       super.cancelled(callback)
        return this
    }

    override fun progress(callback: ProgressCallback<in P>): ProgressivePromise<D, F, P> {
        synchronized(this) {
            if (isPending()) {
                // A callback added after the promise has settled is discarded without notice, yet
                // progress still returns this.
                progressCallbacks.add(callback)
            }
        }
        return this
    }

    override fun promise(): ProgressivePromise<D, F, P> {
        return this
    }
}
