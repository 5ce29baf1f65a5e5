/*
 * Runs a unit of work as a coroutine-backed promise: start() blocks a second start and either
 * hands the task to an interceptor chain or calls realStart(), which launches onStart() on runOn
 * and then arms a timeout that rejects the task. Results, failures and cancellation all flow
 * through mDeferred, which is also the lock shared by start and cancel. Callback registration and
 * state queries delegate to it and return this for chaining. Interceptor settings are stored here
 * and pushed into the parameters of the interceptors present at the time of the call.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrol.data.RobotConst
import com.velrerix.coreservice.robotcontrol.data.StatusCode
import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.IInterceptor
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.InterceptChainProcessor
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl.MapConflictInterceptor
import com.velrerix.coreservice.robotcontrolsdk.conflict.ConflictStrategy
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import com.ubtrobot.async.AlwaysCallback
import com.ubtrobot.async.CancelledCallback
import com.ubtrobot.async.Deferred
import com.ubtrobot.async.DoneCallback
import com.ubtrobot.async.FailCallback
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses implement onStart and settle the task through resolve or reject; by default work runs
 * on Dispatchers.Default and callbacks on Dispatchers.Main.
 */
abstract class AsyncTask<D, F : Throwable>(
    var scope: CoroutineScope = RobotControlManager.get().scope,
    var runOn: CoroutineDispatcher = Dispatchers.Default,
    var responseOn: CoroutineDispatcher = Dispatchers.Main,
    deferred: Deferred<D, F>? = null,
) : AsyncPromise<D, F> {

    constructor(scope: CoroutineScope) : this(scope, Dispatchers.Default, Dispatchers.Main)

    /**
     * With no deferred supplied, a DeferredObject is built from the same scope and dispatchers, so
     * the runOn and responseOn setters can retarget it later.
     */
    open var mDeferred: Deferred<D, F> = deferred ?: DeferredObject(scope, runOn, responseOn)

    var operatorType = 0

    /**
     * 原始请求参数
     */
    var originRequestParam: Any? = null

    /**
     * 任务信息
     */
    var originRequestTitle: String? = null

    /**
     * 任务的整体超时
     */
    var timeout: Long = 1000 * 12L

    /**
     * 拦截器链处理
     */
    var intercepterChainProcessor: InterceptChainProcessor? = null

    /**
     * 冲突拦截策略
     */
    @Volatile
    var conflictStrategyVal: Int = ConflictStrategy.IGNORE

    /**
     * 冲突超时
     */
    @Volatile
    var interceptorTimeout: Long = 0

    /**
     * 是否忽略拦截失败
     */
    @Volatile
    var ignoreInterceptFail: Boolean = false

    /**
     * Set only under the mDeferred lock in start; volatile so isStarted can read it without
     * locking.
     */
    @Volatile
    private var mStarted: Boolean = false

    var extraParams: ExtraParams? = null


    /**
     * Must stay below the mDeferred declaration, because initializers run in order and
     * observeCancel reads it.
     */
    init {
        observeCancel()
    }


    private fun observeCancel() {
        // Any cancellation of the deferred, whether from cancel() or from elsewhere, ends in
        // onCancel.
        mDeferred.cancelled { onCancel() }
    }

    /**
     * 指定任务的执行线程
     */
    fun runOn(dispatcher: CoroutineDispatcher): AsyncTask<D, F> {
        // Only an AbsPromise deferred can be retargeted; any other deferred keeps its own
        // dispatcher, while the field still changes where realStart launches.
        if (mDeferred is AbsPromise<*, *>) {
            (mDeferred as AbsPromise<D, F>).runOn(dispatcher)
        }
        this.runOn = dispatcher
        return this
    }

    /**
     * 指定callback的执行线程
     */
    fun responseOn(dispatcher: CoroutineDispatcher): AsyncTask<D, F> {
        // As with runOn, a deferred that is not an AbsPromise keeps its own callback dispatcher.
        if (mDeferred is AbsPromise<*, *>) {
            (mDeferred as AbsPromise<D, F>).responseOn(dispatcher)
        }
        this.responseOn = dispatcher
        return this
    }

    /**
     * Milliseconds, as passed to delay in realStart; RobotConst.WAIT_RES_ALWAYS turns the timer
     * off.
     */
    fun timeout(timeout: Long = 1000 * 12L): AsyncTask<D, F> {
        this.timeout = timeout
        return this
    }

    fun extraParams(extraParams: ExtraParams? = null): AsyncTask<D, F> {
        this.extraParams = extraParams
        return this
    }
    /**
     * 立即执行
     */
    override fun start(): AsyncTask<D, F> {
        // Locking on mDeferred, the same monitor cancel uses, makes the started check and the
        // launch atomic against a concurrent cancel.
        synchronized(mDeferred) {
            // A repeated start does nothing and still returns this.
            if (mStarted) {
                return@synchronized
            }
            mStarted = true
            LogUtils.d("AsyncTask start intercepterChainProcessor: $intercepterChainProcessor")
            // Once any interceptor has been added, the processor exists even if it was later
            // cleared, so the task goes to the chain instead of launching directly.
            if (intercepterChainProcessor == null) {
                realStart()
            } else {
                intercepterChainProcessor?.process(this)
            }
        }
        return this
    }

    fun realStart() {
        scope.launch(runOn) {
            // The task may have been cancelled or settled before the coroutine runs, and in that
            // case onStart is skipped.
            if (!isPending()) {
                return@launch
            }
            onStart()
            // The timer starts only after onStart returns. Example: with the default 12000 ms and
            // no resolve, the task is rejected 12000 ms after onStart finishes, and then onCancel
            // runs.
            if (timeout != RobotConst.WAIT_RES_ALWAYS) {
                delay(timeout)
                // A result that arrived during the delay leaves the task settled, so no timeout
                // rejection is issued.
                if (!isResolved() && isPending()) {
                    reject(createTimeoutException())
                    onCancel()
                }
            }
        }
    }

    /**
     * Supplies the rejection for realStart's timer, a CodeException carrying
     * StatusCode.FAIL_TIMEOUT; the cast to F is unchecked.
     */
    open fun createTimeoutException(): F {
        return CodeException(
            StatusCode.FAIL_TIMEOUT,
            "request is timeout"
        ) as F
    }

    fun isStarted(): Boolean {
        return mStarted
    }

    abstract fun onStart()

    open fun cancel(): Boolean {
        synchronized(mDeferred) {
            // Returns false without touching the deferred if start was never called; otherwise it
            // cancels the deferred, which triggers onCancel through observeCancel, and then the
            // interceptor chain.
            if (!mStarted) {
                return false
            }
            mDeferred.cancel()
            intercepterChainProcessor?.cancel()
            return true
        }
    }

    open fun onCancel() {}

    open fun isCanceled(): Boolean {
        return mDeferred.isCanceled()
    }

    fun resolve(resolve: Any?): Boolean {
        // Unchecked cast; the returned flag comes straight from the deferred, which decides
        // whether the settlement is accepted.
        return mDeferred.resolve(resolve as D?)
    }

    fun reject(reject: Throwable?): Boolean {
        return mDeferred.reject(reject as F?)
    }

    fun callAlways(code: Int, result: D?, reject: F?) {
        // Fires the always callbacks with an explicit code only when the deferred is an
        // AbsPromise; otherwise the call does nothing.
        if (mDeferred is AbsPromise<*, *>) {
            (mDeferred as AbsPromise<D, F>).triggerAlwaysLocked(code, result, reject)
        }
    }

    open fun state(): Int {
        return mDeferred.state()
    }

    open fun isPending(): Boolean {
        return mDeferred.isPending()
    }

    open fun isResolved(): Boolean {
        return mDeferred.isResolved()
    }

    open fun isRejected(): Boolean {
        return mDeferred.isRejected()
    }

    /**
     * Registration delegates to the deferred and returns this, so calls can be chained around
     * start.
     */
    override fun done(callback: DoneCallback<in D>?): AsyncTask<D, F> {
        mDeferred.done(callback)
        return this
    }

    override fun fail(callback: FailCallback<in F>?): AsyncTask<D, F> {
        mDeferred.fail(callback)
        return this
    }

    override fun cancelled(callback: CancelledCallback?): AsyncTask<D, F> {
        mDeferred.cancelled(callback)
        return this
    }

    override fun always(callback: AlwaysCallback<in D, in F>?): AsyncTask<D, F> {
        mDeferred.always(callback)
        return this
    }

    open fun get(): D {
        return mDeferred.get()
    }

    open fun get(timeout: Long, unit: TimeUnit?): D {
        return mDeferred.get(timeout, unit)
    }

    open fun getInterruptibly(timeout: Long, unit: TimeUnit?): D {
        return mDeferred.getInterruptibly(timeout, unit)
    }

    open fun getFail(): F {
        return mDeferred.getFail()
    }

    override fun addInterceptor(intercepter: IInterceptor) {
        // The processor is created lazily with the first interceptor; remove and clear leave it in
        // place.
        if (intercepterChainProcessor == null) {
            intercepterChainProcessor = InterceptChainProcessor()
        }
        intercepterChainProcessor?.addInterceptor(intercepter)
    }

    override fun removeInterceptor(intercepter: IInterceptor) {
        intercepterChainProcessor?.removeInterceptor(intercepter)
    }

    override fun clearInterceptor() {
        intercepterChainProcessor?.clearInterceptor()
    }

    override fun conflictStrategy(strategy: Int) {
        conflictStrategyVal = strategy
        // Only MapConflictInterceptor parameters receive the strategy, and only those of
        // interceptors present now; errors while iterating are printed and swallowed.
        intercepterChainProcessor?.let {
            try {
                for (index in 0 until it.interceptors.size) {
                    val interceptor = it.interceptors[index]
                    if (interceptor is MapConflictInterceptor) {
                        interceptor.interceptorParams()?.also { param ->
                            param.strategy = strategy
                        }

                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    override fun interceptorTimeout(timeout: Long) {
        interceptorTimeout = timeout
        intercepterChainProcessor?.let {
            try {
                for (index in 0 until it.interceptors.size) {
                    // Each current interceptor with non-null params gets the timeout; interceptors
                    // added afterwards are not updated by this call.
                    it.interceptors[index].interceptorParams()?.also { param ->
                        param.timeout = timeout
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    override fun ignoreInterceptFail(ignore: Boolean) {
        ignoreInterceptFail = ignore
        intercepterChainProcessor?.let {
            try {
                for (index in 0 until it.interceptors.size) {
                    // Same propagation as interceptorTimeout, applied to the ignore flag.
                    it.interceptors[index].interceptorParams()?.also { param ->
                        param.ignoreInterceptFail = ignore
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
