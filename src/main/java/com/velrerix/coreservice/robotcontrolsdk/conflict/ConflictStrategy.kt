package com.velrerix.coreservice.robotcontrolsdk.conflict

/**
 * How a task meets a map conflict, as set on its interceptors; fixConflict in MapConflictFixer
 * returns these codes too.
 */
object ConflictStrategy {
    /**
     * 忽略冲突
     */
    const val IGNORE = 0

    /**
     * 修复冲突
     */
    const val FIX = 1

    /**
     * 直接终止
     */
    const val ABORT = 2
}
