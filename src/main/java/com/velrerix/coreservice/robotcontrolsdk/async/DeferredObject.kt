/*
 * Concrete Deferred built on AbsPromise, with the same scope and dispatcher defaults as AsyncTask.
 * resolve and reject forward to AbsPromise unchanged, and promise() returns the object itself, so
 * the side that settles and the side that observes share one instance.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.ubtrobot.async.Deferred
import com.ubtrobot.async.Promise
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class DeferredObject<D, F : Throwable>(
    scope: CoroutineScope = RobotControlManager.get().scope,
    runOn: CoroutineDispatcher = Dispatchers.Default,
    responseOn: CoroutineDispatcher = Dispatchers.Main,
) : AbsPromise<D, F>(
    scope,
    runOn,
    responseOn
), Deferred<D, F> {

    override fun resolve(resolve: D?): Boolean {
        return super.resolve(resolve)
    }

    override fun reject(reject: F?): Boolean {
        return super.reject(reject)
    }

    override fun promise(): Promise<D, F> {
        return this
    }
}
