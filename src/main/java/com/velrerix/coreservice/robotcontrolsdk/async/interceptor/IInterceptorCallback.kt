/*
 * Callback an interceptor uses to report its outcome; onStart only signals that fixing work has
 * begun.
 */
package com.velrerix.coreservice.robotcontrolsdk.async.interceptor

import com.velrerix.delivery.common.exception.CodeException

interface IInterceptorCallback {

    fun onStart()

    // 拦截流程结束回调，回传是否成功、状态码、异常和结果
    fun onIntercptorFinish(success: Boolean, code: Int, exception: CodeException?, result: Any?)

}
