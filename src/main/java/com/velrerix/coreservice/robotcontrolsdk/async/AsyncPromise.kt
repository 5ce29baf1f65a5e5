/*
 * Extends the Promise contract with an explicit start step and an interceptor chain; the chain's
 * conflict strategy, interceptor timeout and fail-ignoring flag are set through the default-valued
 * methods below.
 */
package com.velrerix.coreservice.robotcontrolsdk.async

import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.IInterceptor
import com.velrerix.coreservice.robotcontrolsdk.conflict.ConflictStrategy
import com.ubtrobot.async.Promise

interface AsyncPromise<D, F : Throwable> : Promise<D, F> {

    fun start() : AsyncPromise<D, F>

    fun addInterceptor(intercepter: IInterceptor)

    fun removeInterceptor(intercepter: IInterceptor)

    fun clearInterceptor()

    /**
     * 冲突拦截策略
     */
    fun conflictStrategy(strategy: Int = ConflictStrategy.IGNORE)

    /**
     * 冲突拦截超时
     */
    fun interceptorTimeout(timeout: Long = 0)

    /**
     * 是否忽略拦截失败
     */
    fun ignoreInterceptFail(ignore: Boolean = false)
}
