/*
 * Log tag and numeric result states for map conflict handling, apart from ConflictStrategy's
 * codes.
 */
package com.velrerix.coreservice.robotcontrolsdk.conflict

object MapFixConst {

    const val TAG = "MapFixer"

    //没有初始化
    const val STATE_UN_INIT = 80000

    //没有冲突，不需要处理
    const val STATE_CONFLICT_NOT = 81000

    //无法处理冲突
    const val STATE_CONFLICT_UNABLE_FIX = 81001


}
