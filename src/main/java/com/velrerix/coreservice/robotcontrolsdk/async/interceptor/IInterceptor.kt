/*
 * Contract for one pre-start step of a task: process runs the step and reports via the callback;
 * cancel stops it.
 */
package com.velrerix.coreservice.robotcontrolsdk.async.interceptor

import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask

interface IInterceptor {

    // 拦截器参数
    fun interceptorParams() : InterceptorParams?

    // 执行拦截流程
    fun process(owner: AsyncTask<*,*>, callback: IInterceptorCallback?)

    // 取消拦截流程
    fun cancel()

    // 拦截流程是否被取消
    fun isCanceled() : Boolean

}
