/*
 * Per-interceptor settings read by the chain and by MapConflictInterceptor; timeout is only
 * applied to a fix task when it differs from RobotConst.UN_SET_TIMEOUT.
 */
package com.velrerix.coreservice.robotcontrolsdk.async.interceptor

import com.velrerix.coreservice.robotcontrol.data.RobotConst
import com.velrerix.coreservice.robotcontrolsdk.conflict.ConflictStrategy

class InterceptorParams(
    var title: String,      // 标题，用于冲突判断
    var strategy: Int = ConflictStrategy.IGNORE,   // 拦截策略 0:忽略, 1:拦截修复, 2:拦截终止
    var timeout: Long = RobotConst.UN_SET_TIMEOUT,   // 超时时间，单位ms，-2表示不设置
    // 如果拦截失败，是否忽略
    var ignoreInterceptFail: Boolean = false
)
