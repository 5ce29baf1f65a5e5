/*
 * Adds progress reporting to AsyncTask by handing it a ProgressiveDeferredObject as its deferred,
 * then casting the inherited mDeferred back to that type to forward report and progress calls. The
 * secondary constructors fill in the defaults: work runs on Dispatchers.Default and responses go
 * to Dispatchers.Main.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.ubtrobot.async.ProgressCallback

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class ProgressiveAsyncTask<D, F : Throwable, P>(
    scope: CoroutineScope = RobotControlManager.get().scope,
    runOn: CoroutineDispatcher = Dispatchers.Default,
    responseOn: CoroutineDispatcher= Dispatchers.Main,
    deferred: ProgressiveDeferredObject<D, F, P> = ProgressiveDeferredObject<D, F, P>(scope, runOn, responseOn)
) : AsyncTask<D, F>(scope, runOn, responseOn, deferred) {

    constructor(deferred: ProgressiveDeferredObject<D, F, P>) : this(
        RobotControlManager.get().scope, Dispatchers.Default, Dispatchers.Main, deferred
    )

    constructor(scope: CoroutineScope) : this(
        scope, Dispatchers.Default, Dispatchers.Main,
        ProgressiveDeferredObject<D, F, P>(scope, Dispatchers.Default, Dispatchers.Main)
    )

    fun report(progress: Any?): Boolean {
        // The value arrives as Any? and is cast to P; generic types are erased, so the value
        // reaches the callbacks unchecked.
        return (mDeferred as ProgressiveDeferredObject<D, F, P>).report(progress as P)
    }

    fun progress(callback: ProgressCallback<in P>): ProgressiveAsyncTask<D, F, P> {
        (mDeferred as ProgressiveDeferredObject<D, F, P>).progress(callback)
        // Returning the task itself lets progress be chained with other calls on it.
        return this
    }
}
